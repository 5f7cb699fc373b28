package DortaVio;

/**
 * Stream cipher that produces its key stream in blocks of four bytes.
 */
public class  CounterModeCipher extends StreamCipherBase {

	private byte[] keyStreamBlock;
	private int keyStreamPos;

	public CounterModeCipher() {
		keyStreamBlock = new byte[4];
		keyStreamPos = 0;
	}

	/**
	 * Fills the buffer with key stream bytes, starting with the bytes left over
	 * in the current key stream block.
	 * 
	 * @param buf
	 */
	public void update(final byte[] buf) {
		if (buf == null || buf.length == 0) return;
		
		int srcIndex = 0;
		int destIndex = 0;
		int count = 0;

		// Flush any remaining bytes that's already in keyStreamBlock buffer.
		byte[] tmp = keyStreamBlock;

		// Bytes left over from the previous word are used first. Example: keyStreamPos 3 leaves 1
		// byte.
		if (keyStreamPos > 0) {
			count = (buf.length - srcIndex) < (4 - keyStreamPos) ? (buf.length - srcIndex)
					: (4 - keyStreamPos);

			System.arraycopy(keyStreamBlock, keyStreamPos, buf, destIndex, count);
			keyStreamPos += count;
			srcIndex += count;
			destIndex += count;
		}
		
		count = 0;

		// Each pass draws a new 4-byte word, and the last pass may use only part of it. Example: 6
		// bytes with no leftover take 4 then 2. keyStreamPos ends at 6 % 4 = 2, so the next call
		// starts at byte 2 of that word.
		for (int i = buf.length - srcIndex; i > 0; i = buf.length - srcIndex) {
			// copy the next key stream block
			int value = nextKeyWord();
			writeInt(value, tmp, 0);
			count = i > 4 ? 4 : i;
			System.arraycopy(tmp, 0, buf, destIndex, count);
			srcIndex += count;
			destIndex += count;
			keyStreamPos += count;

		}

		keyStreamBlock = tmp;
		keyStreamPos = keyStreamPos % 4;
	}

	/**
	 * Reads the buffer, zero-padded to a multiple of four bytes, as 32-bit
	 * big-endian words and passes them to the key stream.
	 * 
	 * @param buf
	 */
	public void process(final byte[] buf) {
		if (buf == null || buf.length == 0) return;
		// The input is zero-padded to whole words. Example: 5 bytes become 8, read as two words.
		byte[] data = new byte[((buf.length + 3) / 4) * 4];			
		System.arraycopy(buf, 0, data, 0, buf.length);										
		int[] input = new int[(buf.length + 3) / 4];

		for (int i = 0; i < input.length; i++) {
			input[i] |= readInt(data, i * 4);
		}

		// apply keyStream
		applyKeyStream(input);		
	}

	/**
	 * Encode the int into four bytes.
	 */
	private static void writeInt(int i, final byte[] buf, int offset) {
		// Big-endian: the most significant byte comes first.
		buf[offset] = (byte) (i >>> 24);
		buf[offset + 1] = (byte) (i >>> 16);
		buf[offset + 2] = (byte) (i >>> 8);
		buf[offset + 3] = (byte) i;
	}

	/**
	 * Decode a 4-byte word from a byte using the big-endian order.
	 * 
	 * @return read value
	 */
	private static int readInt(final byte[] input, int offset) {
		// The first byte needs no mask, because shifting it by 24 pushes the sign-extension bits
		// out of the int.
		return (input[offset] << 24) | ((input[offset + 1] & 0xff) << 16) | ((input[offset + 2] & 0xff) << 8)
				| (input[offset + 3] & 0xff);
	}
}
