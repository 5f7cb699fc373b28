package DortaVio;

/**
 * The IDEA cipher of one 8-byte block with a 16-byte key. expandKey gives the 52 encryption subkeys
 * followed by the 52 decryption subkeys. The names are those of the steps of {@link ByteKeyBlockCipher},
 * a transform that decrypts: decryptBlock enciphers (the feedback register of the CFB and OFB modes),
 * encryptBlock deciphers (the cipher text of the other modes).
 */
final class ByteKeyCipherEngine
{
    private ByteKeyCipherEngine()
    {
    }

    /** Expands the 16-byte key into the 52 encryption subkeys and then the 52 decryption subkeys. */
    static int[] expandKey(byte[] key)
    {
        if (key.length < 16)
        {
            throw new IllegalArgumentException("IDEA key must be 16 bytes.");
        }
        int[] keys = new int[104];
        // the first 8 subkeys are the key; each next 8 are the key rotated left by 25 bits more
        for (int i = 0; i < 8; i++)
        {
            keys[i] = ((key[2 * i] & 0xff) << 8) | (key[2 * i + 1] & 0xff);
        }
        for (int i = 8; i < 52; i++)
        {
            int base = (i & ~7) - 8;
            int a = base + ((i + 1) & 7);
            int b = base + ((i + 2) & 7);
            keys[i] = ((keys[a] << 9) | (keys[b] >>> 7)) & 0xffff;
        }
        invert(keys);
        return keys;
    }

    /** Computes the decryption subkeys (at 52) from the encryption subkeys (at 0). */
    private static void invert(int[] keys)
    {
        int in = 0;
        int p = 104;
        int t1 = mulInv(keys[in++]);
        int t2 = -keys[in++] & 0xffff;
        int t3 = -keys[in++] & 0xffff;
        keys[--p] = mulInv(keys[in++]);
        keys[--p] = t3;
        keys[--p] = t2;
        keys[--p] = t1;
        for (int round = 1; round < 8; round++)
        {
            t1 = keys[in++];
            keys[--p] = keys[in++];
            keys[--p] = t1;
            t1 = mulInv(keys[in++]);
            t2 = -keys[in++] & 0xffff;
            t3 = -keys[in++] & 0xffff;
            keys[--p] = mulInv(keys[in++]);
            keys[--p] = t2;
            keys[--p] = t3;
            keys[--p] = t1;
        }
        t1 = keys[in++];
        keys[--p] = keys[in++];
        keys[--p] = t1;
        t1 = mulInv(keys[in++]);
        t2 = -keys[in++] & 0xffff;
        t3 = -keys[in++] & 0xffff;
        keys[--p] = mulInv(keys[in++]);
        keys[--p] = t3;
        keys[--p] = t2;
        keys[--p] = t1;
    }

    /** Enciphers the 8-byte block in place with the encryption subkeys. */
    static void decryptBlock(byte[] block, int[] keys)
    {
        cipher(block, keys, 0);
    }

    /** Deciphers the 8-byte block in place with the decryption subkeys. */
    static void encryptBlock(byte[] block, int[] keys)
    {
        cipher(block, keys, 52);
    }

    /** The 8 rounds and the output transformation with the 52 subkeys from offset. */
    private static void cipher(byte[] block, int[] keys, int k)
    {
        int x1 = ((block[0] & 0xff) << 8) | (block[1] & 0xff);
        int x2 = ((block[2] & 0xff) << 8) | (block[3] & 0xff);
        int x3 = ((block[4] & 0xff) << 8) | (block[5] & 0xff);
        int x4 = ((block[6] & 0xff) << 8) | (block[7] & 0xff);
        for (int round = 0; round < 8; round++)
        {
            x1 = mul(x1, keys[k++]);
            x2 = (x2 + keys[k++]) & 0xffff;
            x3 = (x3 + keys[k++]) & 0xffff;
            x4 = mul(x4, keys[k++]);
            int t2 = mul(x1 ^ x3, keys[k++]);
            int t1 = mul((t2 + (x2 ^ x4)) & 0xffff, keys[k++]);
            t2 = (t1 + t2) & 0xffff;
            x1 ^= t1;
            x4 ^= t2;
            t2 ^= x2;
            x2 = x3 ^ t1;
            x3 = t2;
        }
        int y1 = mul(x1, keys[k++]);
        int y2 = (x3 + keys[k++]) & 0xffff;
        int y3 = (x2 + keys[k++]) & 0xffff;
        int y4 = mul(x4, keys[k]);
        block[0] = (byte) (y1 >>> 8);
        block[1] = (byte) y1;
        block[2] = (byte) (y2 >>> 8);
        block[3] = (byte) y2;
        block[4] = (byte) (y3 >>> 8);
        block[5] = (byte) y3;
        block[6] = (byte) (y4 >>> 8);
        block[7] = (byte) y4;
    }

    /** Multiplication modulo 65537, where 0 stands for 65536. */
    private static int mul(int a, int b)
    {
        if (a == 0)
        {
            return (65537 - b) & 0xffff;
        }
        if (b == 0)
        {
            return (65537 - a) & 0xffff;
        }
        long p = (long) a * b;
        int lo = (int) (p & 0xffff);
        int hi = (int) (p >>> 16);
        return (lo - hi + (lo < hi ? 65537 : 0)) & 0xffff;
    }

    /** The inverse modulo 65537 (0 and 1 are their own inverses). */
    private static int mulInv(int x)
    {
        if (x < 2)
        {
            return x;
        }
        int t0 = 1;
        int t1 = 65537 / x;
        int y = 65537 % x;
        if (y == 1)
        {
            return (1 - t1) & 0xffff;
        }
        while (true)
        {
            int q = x / y;
            x = x % y;
            t0 += q * t1;
            if (x == 1)
            {
                return t0 & 0xffff;
            }
            q = y / x;
            y = y % x;
            t1 += q * t0;
            if (y == 1)
            {
                return (1 - t1) & 0xffff;
            }
        }
    }
}
