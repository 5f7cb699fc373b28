package DortaVio;

/**
 * CRC-32 (the polynomial of zip and gzip) accumulated over the data it is given.
 */
class Crc32Accumulator implements RunningChecksum {

	private static final int[] TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				if ((c & 1) != 0) {
					c = 0xEDB88320 ^ (c >>> 1);
				}
				else {
					c = c >>> 1;
				}
			}
			TABLE[n] = c;
		}
	}

	private int crc = 0;

	/**
	 * Updates a raw (not inverted) CRC register with one byte, as the PKZIP
	 * traditional encryption keys do.
	 */
	public static int update(int crc, byte b) {
		return TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}

	public void update(int b) {
		int c = ~crc;
		c = TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
		crc = ~c;
	}

	@Override
	public void update(byte[] data, int offset, int length) {
		int c = ~crc;
		for (int i = offset; i < offset + length; i++) {
			c = TABLE[(c ^ data[i]) & 0xff] ^ (c >>> 8);
		}
		crc = ~c;
	}

	public void update(byte[] data) {
		update(data, 0, data.length);
	}

	@Override
	public int getValue() {
		return crc;
	}

	@Override
	public void reset() {
		crc = 0;
	}
}
