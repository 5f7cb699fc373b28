/*
 * Computes a SHA-256 digest over bytes fed through update, buffering them into 64-byte blocks that
 * processBlock compresses into the eight-word hashState as soon as each block fills. computeDigest
 * pads the final block with 0x80, zeros and the 64-bit message length in bits, runs the last
 * compression, and writes the state big-endian into a 32-byte digestValue. reset restores the
 * initial state and clone copies the running state into a new instance. The bit length is kept
 * across lengthLow and lengthHigh; once that counter wraps, overflowed makes update ignore further
 * bytes.
 */
package DortaVio;

/**
 * SHA-256 message digest.
 */
public
class Sha256Digest2
extends DigestBase
{	public final static int[] ROUND_CONSTANTS = new int[]
    {   0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5, 0x3956C25B, 0x59F111F1, 0x923F82A4,
        0xAB1C5ED5, 0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3, 0x72BE5D74, 0x80DEB1FE,
        0x9BDC06A7, 0xC19BF174, 0xE49B69C1, 0xEFBE4786, 0x0FC19DC6, 0x240CA1CC, 0x2DE92C6F,
        0x4A7484AA, 0x5CB0A9DC, 0x76F988DA, 0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7,
        0xC6E00BF3, 0xD5A79147, 0x06CA6351, 0x14292967, 0x27B70A85, 0x2E1B2138, 0x4D2C6DFC,
        0x53380D13, 0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85, 0xA2BFE8A1, 0xA81A664B,
        0xC24B8B70, 0xC76C51A3, 0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070, 0x19A4C116,
        0x1E376C08, 0x2748774C, 0x34B0BCB5, 0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3,
        0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208, 0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7,
        0xC67178F2
    };
	
    /**
     * digestBits is set before reset so computeDigest sizes its output as 32 bytes; reset as
     * written only assigns fields.
     */
    public Sha256Digest2()
    {
        digestBits = 256;
        
        try
        {	reset();
        }
        catch(Exception e)
        {
		
        }
    }

    /**
     * Copies element by element into the target's own arrays, so the clone shares no array with
     * this instance and later updates to either do not affect the other.
     */
    protected void copyStateTo(Sha256Digest2 digest)
    {
        for(int i = 0; i < hashState.length; ++i)
        {   digest.hashState[i] = this.hashState[i];
        }
        digest.bufferLength = this.bufferLength;
        for(int i = 0; i < buffer.length; ++i)
        {
            digest.buffer[i] = this.buffer[i];
        }
        digest.lengthHigh = this.lengthHigh;
        digest.lengthLow = this.lengthLow;
        digest.finished = this.finished;
        digest.overflowed = this.overflowed;
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        Sha256Digest2 digest = new Sha256Digest2();
        this.copyStateTo(digest);
        return digest;
    }

    @Override
    public void reset()
        throws CryptoException2
    {   lengthLow     = 0;
        lengthHigh    = 0;
        bufferLength  = 0;
        // The standard SHA-256 initial hash values; every new message starts from these eight
        // words.
        hashState[0]  = 0x6A09E667;
        hashState[1]  = 0xBB67AE85;
        hashState[2]  = 0x3C6EF372;
        hashState[3]  = 0xA54FF53A;
        hashState[4]  = 0x510E527F;
        hashState[5]  = 0x9B05688C;
        hashState[6]  = 0x1F83D9AB;
        hashState[7]  = 0x5BE0CD19;
        finished      = false;
        overflowed    = false;
    }

    /**
     * Shifts are between 2 and 25 wherever this is called, so the 32 - n left shift never reaches
     * Java's masked shift range.
     */
    private int rotateRight(int x, int n)
    {   return (x >>> n) | (x << (32 - n));
    }

    @Override
    protected byte[] computeDigest()
    {
        // Padding happens only on the first call; later calls skip to the output step and rebuild
        // the same bytes from the finished hashState, while the buffer and length are cleared.
        if (!finished)
        {   padBuffer();
            for(int i = 0; i < buffer.length; ++i)
            {   buffer[i] = 0;
            }

            lengthLow = 0;
            lengthHigh = 0;
            finished = true;
        }

        digestValue = new byte[this.digestBits / 8];

        // Byte i comes from word i / 4 shifted right by (3 - i % 4) * 8, so output is big-endian:
        // for i = 5 it takes word 1 shifted by 16, its second-most-significant byte.
        for(int i = 0; i < digestValue.length; ++i)
        {   digestValue[i] = (byte)((hashState[i >>> 2] >>> ((3 - (i & 0x03)) << 3)));
        }

        return digestValue;
    }

    @Override
    protected void update(byte[] input, int inOff, int length)
    {
        if (input == null)
        {
            throw new NullParameterException("data");
        }

        // Lengths are counted in bits, 8 per byte; after 2^29 bytes lengthLow wraps exactly to 0
        // and carries into lengthHigh, and if lengthHigh also wraps, overflowed ends the loop and
        // the remaining input is dropped.
        while (length > 0  &&  !overflowed)
        {   --length;
            buffer[bufferLength++] = input[inOff++];
            lengthLow += 8;
            if (lengthLow == 0)
            {   ++lengthHigh;
                if (lengthHigh == 0)
                {
                    overflowed = true;
                }
            }
            // Compressing as soon as 64 bytes are held keeps bufferLength within the buffer, since
            // processBlock sets it back to 0.
            if (bufferLength == 64)
            {
                processBlock();
            }
        }
    }

    private void processBlock()
    {
        int[] temp = new int[64];

        // The masks are needed because Java bytes are signed: byte 0x80 widens to 0xFFFFFF80, and
        // without & 0x000000FF the lowest byte would set every upper bit of the word.
        for (int loop = 0; loop < 16; ++loop)
        {   temp[loop] = (buffer[loop * 4    ] << 24) & 0xFF000000;
            temp[loop] |= (buffer[loop * 4 + 1] << 16) & 0x00FF0000;
            temp[loop] |= (buffer[loop * 4 + 2] << 8 ) & 0x0000FF00;
            temp[loop] |= (buffer[loop * 4 + 3]      ) & 0x000000FF;
        }

        // Expands the 16 message words to 64 using the SHA-256 sigma functions; int addition wraps
        // modulo 2^32, which the algorithm relies on.
        for (int loop = 16; loop < 64; ++loop)
        {   int S0 = rotateRight(temp[loop - 15],  7)
                     ^ rotateRight(temp[loop - 15], 18)
                     ^ (temp[loop - 15] >>> 3);
            int S1 = rotateRight(temp[loop -  2], 17)
                     ^ rotateRight(temp[loop -  2], 19)
                     ^ (temp[loop -  2] >>> 10);

            temp[loop] = temp[loop - 16] + S0 + temp[loop - 7] + S1;
        }

        int A = hashState[0];
        int B = hashState[1];
        int C = hashState[2];
        int D = hashState[3];
        int E = hashState[4];
        int F = hashState[5];
        int G = hashState[6];
        int H = hashState[7];

        // Each round computes Sigma0 of A, the majority of A, B and C, Sigma1 of E and the choice
        // of E between F and G, then shifts the eight working variables down by one, with new
        // values entering at A and E.
        for (int loop = 0; loop < 64; ++loop)
        {   int a = rotateRight(A, 2)
                    ^ rotateRight(A, 13)
                    ^ rotateRight(A, 22);
            int b = (A & B)
                    ^ (A & C)
                    ^ (B & C);
            int T2 = a + b;
            int e = rotateRight(E, 6)
                    ^ rotateRight(E, 11)
                    ^ rotateRight(E, 25);
            int f = (E & F)
                    ^ (~E & G);
            int T1 = H + e + f + ROUND_CONSTANTS[loop] + temp[loop];
            H = G;
            G = F;
            F = E;
            E = D + T1;
            D = C;
            C = B;
            B = A;
            A = T1 + T2;
        }

        // The compressed variables are added to the previous state instead of replacing it, as
        // each SHA-256 block requires.
        hashState[0] += A;
        hashState[1] += B;
        hashState[2] += C;
        hashState[3] += D;
        hashState[4] += E;
        hashState[5] += F;
        hashState[6] += G;
        hashState[7] += H;

        // Resetting here is what lets update and padBuffer start filling the next block at index
        // 0.
        bufferLength = 0;
    }

    private void padBuffer()
    {
        // The 0x80 marker plus the 8-byte length need bufferLength + 9 <= 64, so more than 55
        // bytes forces an extra block: with 60 bytes, 0x80 goes at 60, zeros fill 61 to 63, that
        // block is compressed, and zeros fill 0 to 55 of the next, overwriting the old contents.
        if (bufferLength > 55)
        {
            buffer[bufferLength++] = (byte)0x80;
            while (bufferLength < 64)
            {
                buffer[bufferLength++] = 0;
            }
            processBlock();
            while (bufferLength < 56)
            {
                buffer[bufferLength++] = 0;
            }
        }
        else
        {
            buffer[bufferLength++] = (byte)0x80;
            while (bufferLength < 56)
            {
                buffer[bufferLength++] = 0;
            }
        }
        // Bytes 56 to 63 hold the message length in bits, big-endian with the high word first; a
        // 3-byte message has lengthLow 24, so buffer[63] becomes 0x18 and the rest are 0.
        buffer[56] = (byte)(lengthHigh >>> 24);
        buffer[57] = (byte)(lengthHigh >>> 16);
        buffer[58] = (byte)(lengthHigh >>> 8);
        buffer[59] = (byte)(lengthHigh);
        buffer[60] = (byte)(lengthLow >>> 24);
        buffer[61] = (byte)(lengthLow >>> 16);
        buffer[62] = (byte)(lengthLow >>> 8);
        buffer[63] = (byte)(lengthLow);

        processBlock();
    }

    protected int[] hashState = new int[8];
    private int    bufferLength = 0;
    private byte[] buffer = new byte[64];
    private int    lengthHigh = 0;
    private int    lengthLow = 0;
    private boolean  finished = false;
    private boolean  overflowed = false;
}
