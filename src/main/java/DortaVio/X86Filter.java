package DortaVio;

/**
 * The 7z BCJ x86 filter: converts the relative addresses of x86 CALL (E8) and JMP (E9)
 * instructions to absolute ones when encoding, and back when decoding, so that they compress
 * better. An optional 4-byte little-endian property is the start offset.
 */
class X86Filter implements CoderFilter {

	private static final boolean[] MASK_TO_ALLOWED = {true, true, true, false, true, false, false, false};
	private static final int[] MASK_TO_BIT_NUMBER = {0, 1, 2, 2, 3, 3, 3, 3};

	private int startOffset;
	private int ip;
	private int prevMask;

	public X86Filter() {
	}

	@Override
	public void reset() {
		ip = startOffset;
		prevMask = 0;
	}

	@Override
	public void setProperties(byte[] properties) {
		startOffset = 0;
		if (properties != null && properties.length >= 4) {
			startOffset = (properties[0] & 0xFF) | (properties[1] & 0xFF) << 8
				| (properties[2] & 0xFF) << 16 | (properties[3] & 0xFF) << 24;
		}
		reset();
	}

	@Override
	public byte[] getProperties() {
		if (startOffset == 0) {
			return new byte[0];
		}
		return new byte[] {(byte) startOffset, (byte) (startOffset >>> 8), (byte) (startOffset >>> 16), (byte) (startOffset >>> 24)};
	}

	private static boolean isMsByte(int b) {
		return b == 0 || b == 0xFF;
	}

	@Override
	public int filter(byte[] data, int size, boolean encoding) {
		if (size < 5) {
			return 0;
		}
		int pos = 0;
		int prevPos = -1;
		int mask = prevMask & 7;
		int limit = size - 4;
		int base = ip + 5;

		while (true) {
			while (pos < limit && (data[pos] & 0xFE) != 0xE8) {
				pos++;
			}
			if (pos >= limit) {
				break;
			}
			int gap = pos - prevPos;
			if (gap > 3) {
				mask = 0;
			}
			else {
				mask = (mask << (gap - 1)) & 7;
				if (mask != 0) {
					int b = data[pos + 4 - MASK_TO_BIT_NUMBER[mask]] & 0xFF;
					if (!MASK_TO_ALLOWED[mask] || isMsByte(b)) {
						prevPos = pos;
						mask = ((mask << 1) & 7) | 1;
						pos++;
						continue;
					}
				}
			}
			prevPos = pos;

			if (isMsByte(data[pos + 4] & 0xFF)) {
				int src = (data[pos + 1] & 0xFF) | (data[pos + 2] & 0xFF) << 8
					| (data[pos + 3] & 0xFF) << 16 | (data[pos + 4] & 0xFF) << 24;
				int dest;
				while (true) {
					dest = encoding ? base + pos + src : src - (base + pos);
					if (mask == 0) {
						break;
					}
					int index = MASK_TO_BIT_NUMBER[mask] * 8;
					int b = (dest >>> (24 - index)) & 0xFF;
					if (!isMsByte(b)) {
						break;
					}
					src = dest ^ ((1 << (32 - index)) - 1);
				}
				data[pos + 4] = (byte) ~(((dest >>> 24) & 1) - 1);
				data[pos + 3] = (byte) (dest >>> 16);
				data[pos + 2] = (byte) (dest >>> 8);
				data[pos + 1] = (byte) dest;
				pos += 5;
			}
			else {
				mask = ((mask << 1) & 7) | 1;
				pos++;
			}
		}
		int gap = pos - prevPos;
		prevMask = gap > 3 ? 0 : (mask << (gap - 1)) & 7;
		ip += pos;
		return pos;
	}
}
