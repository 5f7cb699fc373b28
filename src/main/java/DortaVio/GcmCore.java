package DortaVio;

/**
 * Galois/Counter Mode of AES (NIST SP 800-38D) on a {@link GcmState}: reset, setKey takes the IV (the
 * pre-counter block J0), setNonce hashes the additional authentication data, process encrypts or decrypts
 * the text in pieces of any length, computeTag ends it.
 */
final class GcmCore
{
    private static final int BLOCK = 16;

    private GcmCore()
    {
    }

    /** Starts a new operation with the same round keys. */
    static void reset(GcmState state)
    {
        state.xHigh = 0;
        state.xLow = 0;
        state.hashCount = 0;
        state.keyStreamUsed = BLOCK;
        state.aadLength = 0;
        state.textLength = 0;
        state.mode = 0;
    }

    /** Computes the hash subkey and J0 from the IV; the counter starts after J0. */
    static void setKey(GcmState state, byte[] iv) throws CryptoException2
    {
        if (iv == null || iv.length == 0)
            throw new CryptoException2("The IV must not be empty.");
        byte[] h = new byte[BLOCK];
        encryptBlock(state, h);
        state.hHigh = toLong(h, 0);
        state.hLow = toLong(h, 8);
        state.xHigh = 0;
        state.xLow = 0;
        state.hashCount = 0;
        if (iv.length == 12)
        {
            // J0 = IV || 0^31 || 1
            System.arraycopy(iv, 0, state.j0, 0, 12);
            state.j0[12] = 0;
            state.j0[13] = 0;
            state.j0[14] = 0;
            state.j0[15] = 1;
        }
        else
        {
            // J0 = GHASH(IV || 0^s || 0^64 || [len(IV)]64)
            hash(state, iv, 0, iv.length);
            padHash(state);
            multiplyIn(state, 0, (long) iv.length * 8);
            fromLongs(state.xHigh, state.xLow, state.j0);
            state.xHigh = 0;
            state.xLow = 0;
        }
        System.arraycopy(state.j0, 0, state.counterBlock, 0, BLOCK);
        state.keyStreamUsed = BLOCK;
        state.aadLength = 0;
        state.textLength = 0;
        state.mode = 1;
    }

    /** Hashes the additional authentication data (null: none); call after setKey, before process. */
    static void setNonce(GcmState state, byte[] aad)
    {
        if (aad != null && aad.length > 0)
        {
            hash(state, aad, 0, aad.length);
            padHash(state);
            state.aadLength += aad.length;
        }
        state.mode = 1;
    }

    /** Skips count blocks of key stream (an initial counter). */
    static void advance(GcmState state, long count)
    {
        addCounter(state.counterBlock, count);
    }

    /**
     * Encrypts plain into cipher (encrypt) or decrypts cipher into plain, as many bytes as the input;
     * the cipher text is hashed.
     */
    static void process(GcmState state, byte[] plain, byte[] cipher, boolean encrypt)
    {
        byte[] input = encrypt ? plain : cipher;
        byte[] output = encrypt ? cipher : plain;
        int length = input.length;
        for (int i = 0; i < length; i++)
        {
            if (state.keyStreamUsed == BLOCK)
            {
                addCounter(state.counterBlock, 1);
                System.arraycopy(state.counterBlock, 0, state.keyStream, 0, BLOCK);
                encryptBlock(state, state.keyStream);
                state.keyStreamUsed = 0;
            }
            byte in = input[i];
            byte out = (byte) (in ^ state.keyStream[state.keyStreamUsed++]);
            output[i] = out;
            hashByte(state, encrypt ? out : in);
        }
        state.textLength += length;
        state.mode = 2;
    }

    /** Ends the operation: fills tag with the first tag.length bytes of the authentication tag. */
    static void computeTag(GcmState state, byte[] tag)
    {
        padHash(state);
        multiplyIn(state, state.aadLength * 8, state.textLength * 8);
        byte[] s = new byte[BLOCK];
        fromLongs(state.xHigh, state.xLow, s);
        byte[] e = state.j0.clone();
        encryptBlock(state, e);
        for (int i = 0; i < tag.length && i < BLOCK; i++)
            tag[i] = (byte) (s[i] ^ e[i]);
        state.mode = 3;
    }

    private static void encryptBlock(GcmState state, byte[] block)
    {
        BlockCipherCore2.process(block, state.keyWords, state.rounds, BLOCK);
    }

    /** Adds to the last 32 bits of the block, modulo 2^32 (inc32). */
    private static void addCounter(byte[] block, long count)
    {
        int c = ((block[12] & 0xff) << 24) | ((block[13] & 0xff) << 16) | ((block[14] & 0xff) << 8) | (block[15] & 0xff);
        c += (int) count;
        block[12] = (byte) (c >>> 24);
        block[13] = (byte) (c >>> 16);
        block[14] = (byte) (c >>> 8);
        block[15] = (byte) c;
    }

    private static void hash(GcmState state, byte[] data, int offset, int length)
    {
        for (int i = 0; i < length; i++)
            hashByte(state, data[offset + i]);
    }

    private static void hashByte(GcmState state, byte b)
    {
        state.hashBlock[state.hashCount++] = b;
        if (state.hashCount == BLOCK)
        {
            state.hashCount = 0;
            multiplyIn(state, toLong(state.hashBlock, 0), toLong(state.hashBlock, 8));
        }
    }

    /** Hashes the bytes left, padded with zeros to a block. */
    private static void padHash(GcmState state)
    {
        if (state.hashCount > 0)
        {
            for (int i = state.hashCount; i < BLOCK; i++)
                state.hashBlock[i] = 0;
            state.hashCount = 0;
            multiplyIn(state, toLong(state.hashBlock, 0), toLong(state.hashBlock, 8));
        }
    }

    /** X = (X xor block) * H in GF(2^128), SP 800-38D algorithm 1. */
    private static void multiplyIn(GcmState state, long high, long low)
    {
        long vHigh = state.hHigh;
        long vLow = state.hLow;
        long x0 = state.xHigh ^ high;
        long x1 = state.xLow ^ low;
        long zHigh = 0;
        long zLow = 0;
        for (int i = 0; i < 128; i++)
        {
            long bit = i < 64 ? (x0 >>> (63 - i)) & 1 : (x1 >>> (127 - i)) & 1;
            if (bit != 0)
            {
                zHigh ^= vHigh;
                zLow ^= vLow;
            }
            boolean lsb = (vLow & 1) != 0;
            vLow = (vLow >>> 1) | (vHigh << 63);
            vHigh >>>= 1;
            if (lsb)
                vHigh ^= 0xe100000000000000L;
        }
        state.xHigh = zHigh;
        state.xLow = zLow;
    }

    private static long toLong(byte[] b, int offset)
    {
        long v = 0;
        for (int i = 0; i < 8; i++)
            v = (v << 8) | (b[offset + i] & 0xff);
        return v;
    }

    private static void fromLongs(long high, long low, byte[] out)
    {
        for (int i = 0; i < 8; i++)
        {
            out[i] = (byte) (high >>> (56 - 8 * i));
            out[8 + i] = (byte) (low >>> (56 - 8 * i));
        }
    }
}
