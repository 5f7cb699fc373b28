/*
 * Computes SHA-1 digests. updateBytes fills a 64-byte buffer and runs processBlock on each full
 * block, folding it into five state words, while two ints track the message length in bits.
 * digestBytes pads once and emits the state as 20 bytes, and reset restores the initial words.
 */
package DortaVio;

public class Sha1Digest extends DigestBase
{

	public Sha1Digest()
	{
		hashSizeBits = 160;
		try {
			reset();
		} catch (Exception ex) {
		}
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		// All running state is copied so the clone can go on hashing independently of this
		// instance.
		Sha1Digest cloned = new Sha1Digest();
		for(int i = 0; i < 20; i++)
			cloned.state[i] = state[i];

		cloned.bufferOffset = bufferOffset;
		for(int i = 0; i < buffer.length; i++)
			cloned.buffer[i] = buffer[i];

		cloned.byteCountHigh = byteCountHigh;
		cloned.byteCountLow = byteCountLow;
		cloned.finished = finished;
		for(int i = 0; i < words.length; i++)
			cloned.words[i] = words[i];

		return cloned;
	}

	@Override
	public void reset()
		throws CryptoException2
	{
		byteCountLow = 0;
		byteCountHigh = 0;
		bufferOffset = 0;
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
		state[4] = 0xc3d2e1f0;
		finished = false;
	}

	@Override
	protected byte[] digestBytes()
	{
		// Padding happens only once, so later calls before reset return the same bytes from the
		// unchanged state.
		if(!finished)
		{
			padBuffer();
			for(int i = 0; i < 64; i++)
				buffer[i] = 0;

			byteCountLow = 0;
			byteCountHigh = 0;
			finished = true;
		}
		hashValue = new byte[20];
		// The output is big-endian: byte i comes from word i/4, most significant byte first, so
		// byte 5 is bits 16 to 23 of state[1].
		for(int i = 0; i < 20; i++)
			hashValue[i] = (byte)(state[i >>> 2] >>> 8 * (3 - (i & 3)));

		return hashValue;
	}

	@Override
	protected void updateBytes(byte inData[], int inOffset, int inLen)
	{
		if(inData == null)
			throw new NullParameterException("data");
		do
		{
			if(inLen <= 0)
				break;
			// At most the space left in the block is copied. So 100 bytes at offset 0 fill one
			// block, process it and leave 36 bytes buffered.
			int copyLen = Math.min(inLen, 64 - bufferOffset);
			NetworkUtils.copyBytes(inData, inOffset, buffer, bufferOffset, copyLen);
			inOffset += copyLen;
			inLen -= copyLen;
			bufferOffset += copyLen;
			int newLow = byteCountLow + copyLen * 8;
			// A carry into the high count is seen when the low count moves from negative to
			// non-negative, that is, past 2^32 bits. If the high count wraps to zero, the loop
			// ends.
			if(byteCountLow < 0 && newLow >= 0)
			{
				byteCountHigh++;
				if(byteCountHigh == 0)
					break;
			}
			byteCountLow = newLow;
			if(bufferOffset == 64)
				processBlock();
		} while(true);
	}

	private void processBlock()
	{
		for(int i = 0; i < 16; i++)
		{
			// The masks strip the sign extension of Java bytes. Byte 0x80 is -128 and widens to
			// 0xFFFFFF80, which & 255 turns back into 0x80.
			words[i] = buffer[i * 4] << 24 & 0xff000000;
			words[i] |= buffer[i * 4 + 1] << 16 & 0xff0000;
			words[i] |= buffer[i * 4 + 2] << 8 & 65280;
			words[i] |= buffer[i * 4 + 3] & 255;
		}

		for(int i = 16; i < 80; i++)
		{
			int t = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
			words[i] = t << 1 | t >>> 31;
		}

		int a = state[0];
		int b = state[1];
		int c = state[2];
		int d = state[3];
		int e = state[4];
		for(int i = 0; i < 20; i++)
		{
			int t = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[i] + K_CONSTANTS[0];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}

		for(int i = 20; i < 40; i++)
		{
			int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[i] + K_CONSTANTS[1];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}

		for(int i = 40; i < 60; i++)
		{
			int t = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[i] + K_CONSTANTS[2];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}

		for(int i = 60; i < 80; i++)
		{
			int t = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[i] + K_CONSTANTS[3];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}

		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
		bufferOffset = 0;
	}

	private void padBuffer()
	{
		// Past offset 55 the eight length bytes do not fit, so the marker block is zero-filled and
		// processed, and processBlock resets bufferOffset for a fresh zeroed block. For example,
		// at offset 60 the marker lands at 60 and zeros fill 61 to 63, then 0 to 55.
		if(bufferOffset > 55)
		{
			for(buffer[bufferOffset++] = -128; bufferOffset < 64; buffer[bufferOffset++] = 0);
			processBlock();
			for(; bufferOffset < 56; buffer[bufferOffset++] = 0);
		} else
		{
			for(buffer[bufferOffset++] = -128; bufferOffset < 56; buffer[bufferOffset++] = 0);
		}
		// The 64-bit bit count is stored big-endian in the last eight bytes.
		buffer[56] = (byte)(byteCountHigh >>> 24);
		buffer[57] = (byte)(byteCountHigh >>> 16);
		buffer[58] = (byte)(byteCountHigh >>> 8);
		buffer[59] = (byte)byteCountHigh;
		buffer[60] = (byte)(byteCountLow >>> 24);
		buffer[61] = (byte)(byteCountLow >>> 16);
		buffer[62] = (byte)(byteCountLow >>> 8);
		buffer[63] = (byte)byteCountLow;
		processBlock();
	}

	private static final int K_CONSTANTS[];
	private int state[] = new int[20];
	private int bufferOffset = 0;
	private byte buffer[] = new byte[64];
	private int byteCountHigh = 0;
	private int byteCountLow = 0;
	private boolean finished = false;
	private int words[] = new int[80];

	static 
	{
		K_CONSTANTS = (new int[] {
			0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6
		});
	}
}
