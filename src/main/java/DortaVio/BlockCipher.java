package DortaVio;

/**
 * The Twofish cipher of one 16-byte block: the key schedule (40 subkey words, and the key-dependent
 * S-boxes combined with the MDS matrix into four tables of 256 words) and the encryption.
 */
final class BlockCipher
{
    // the 4-bit permutations t0..t3 of the fixed permutations q0 and q1
    private static final byte[][] Q0_T = {
        {8, 1, 7, 13, 6, 15, 3, 2, 0, 11, 5, 9, 14, 12, 10, 4},
        {14, 12, 11, 8, 1, 2, 3, 5, 15, 4, 10, 6, 7, 0, 9, 13},
        {11, 10, 5, 14, 6, 13, 9, 0, 12, 8, 15, 3, 2, 4, 7, 1},
        {13, 7, 15, 4, 1, 2, 6, 14, 9, 11, 3, 0, 8, 5, 12, 10}};
    private static final byte[][] Q1_T = {
        {2, 8, 11, 13, 15, 7, 6, 14, 3, 1, 9, 4, 0, 10, 12, 5},
        {1, 14, 2, 11, 4, 12, 3, 7, 6, 13, 10, 5, 15, 9, 0, 8},
        {4, 12, 7, 5, 1, 6, 9, 10, 0, 14, 13, 8, 2, 11, 3, 15},
        {11, 9, 5, 1, 12, 3, 13, 14, 6, 4, 7, 15, 2, 0, 8, 10}};
    private static final int[] Q0 = new int[256];
    private static final int[] Q1 = new int[256];

    private static final int[][] MDS = {
        {0x01, 0xef, 0x5b, 0x5b},
        {0x5b, 0xef, 0xef, 0x01},
        {0xef, 0x5b, 0x01, 0xef},
        {0xef, 0x01, 0xef, 0x5b}};
    private static final int[][] RS = {
        {0x01, 0xa4, 0x55, 0x87, 0x5a, 0x58, 0xdb, 0x9e},
        {0xa4, 0x56, 0x82, 0xf3, 0x1e, 0xc6, 0x68, 0xe5},
        {0x02, 0xa1, 0xfc, 0xc1, 0x47, 0xae, 0x3d, 0x19},
        {0xa4, 0x55, 0x87, 0x5a, 0x58, 0xdb, 0x9e, 0x03}};

    static
    {
        for (int x = 0; x < 256; x++)
        {
            Q0[x] = q(x, Q0_T);
            Q1[x] = q(x, Q1_T);
        }
    }

    private BlockCipher()
    {
    }

    private static int ror4(int x)
    {
        return ((x >>> 1) | (x << 3)) & 0xf;
    }

    private static int q(int x, byte[][] t)
    {
        int a = x >>> 4;
        int b = x & 0xf;
        int a1 = a ^ b;
        int b1 = (a ^ ror4(b) ^ (a << 3)) & 0xf;
        int a2 = t[0][a1];
        int b2 = t[1][b1];
        int a3 = a2 ^ b2;
        int b3 = (a2 ^ ror4(b2) ^ (a2 << 3)) & 0xf;
        return (t[3][b3] << 4) | t[2][a3];
    }

    // multiplication in GF(2^8) modulo the given polynomial
    private static int multiply(int a, int b, int polynomial)
    {
        int product = 0;
        while (b != 0)
        {
            if ((b & 1) != 0)
                product ^= a;
            a <<= 1;
            if ((a & 0x100) != 0)
                a ^= polynomial;
            b >>>= 1;
        }
        return product;
    }

    // the byte i of the (little-endian) word
    private static int byteOf(int word, int i)
    {
        return (word >>> (8 * i)) & 0xff;
    }

    // the function h without the MDS matrix: the four bytes of the word through q0, q1 and the key words
    private static int[] permute(int x, int[] keyWords)
    {
        int k = keyWords.length;
        int[] y = {byteOf(x, 0), byteOf(x, 1), byteOf(x, 2), byteOf(x, 3)};
        if (k == 4)
        {
            y[0] = Q1[y[0]] ^ byteOf(keyWords[3], 0);
            y[1] = Q0[y[1]] ^ byteOf(keyWords[3], 1);
            y[2] = Q0[y[2]] ^ byteOf(keyWords[3], 2);
            y[3] = Q1[y[3]] ^ byteOf(keyWords[3], 3);
        }
        if (k >= 3)
        {
            y[0] = Q1[y[0]] ^ byteOf(keyWords[2], 0);
            y[1] = Q1[y[1]] ^ byteOf(keyWords[2], 1);
            y[2] = Q0[y[2]] ^ byteOf(keyWords[2], 2);
            y[3] = Q0[y[3]] ^ byteOf(keyWords[2], 3);
        }
        y[0] = Q1[Q0[Q0[y[0]] ^ byteOf(keyWords[1], 0)] ^ byteOf(keyWords[0], 0)];
        y[1] = Q0[Q0[Q1[y[1]] ^ byteOf(keyWords[1], 1)] ^ byteOf(keyWords[0], 1)];
        y[2] = Q1[Q1[Q0[y[2]] ^ byteOf(keyWords[1], 2)] ^ byteOf(keyWords[0], 2)];
        y[3] = Q0[Q1[Q1[y[3]] ^ byteOf(keyWords[1], 3)] ^ byteOf(keyWords[0], 3)];
        return y;
    }

    // column i of the MDS matrix times the byte, as a little-endian word
    private static int mdsColumn(int i, int value)
    {
        int word = 0;
        for (int row = 0; row < 4; row++)
            word |= multiply(MDS[row][i], value, 0x169) << (8 * row);
        return word;
    }

    private static int h(int x, int[] keyWords)
    {
        int[] y = permute(x, keyWords);
        return mdsColumn(0, y[0]) ^ mdsColumn(1, y[1]) ^ mdsColumn(2, y[2]) ^ mdsColumn(3, y[3]);
    }

    /**
     * Expands the key (up to 32 bytes; shorter keys are padded with zeros to 16, 24 or 32 bytes) into
     * the 40 subkey words and the four key-dependent tables of 256 words (the S-boxes through the MDS
     * matrix).
     */
    static void expandKey(byte[] key, int[] subkeys, int[] tables)
    {
        int length = key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32;
        byte[] padded = new byte[length];
        System.arraycopy(key, 0, padded, 0, Math.min(key.length, 32));
        int k = length / 8;
        int[] even = new int[k];
        int[] odd = new int[k];
        int[] sboxKeys = new int[k];
        for (int i = 0; i < k; i++)
        {
            even[i] = littleEndian(padded, 8 * i);
            odd[i] = littleEndian(padded, 8 * i + 4);
            int s = 0;
            for (int row = 0; row < 4; row++)
            {
                int value = 0;
                for (int column = 0; column < 8; column++)
                    value ^= multiply(RS[row][column], padded[8 * i + column] & 0xff, 0x14d);
                s |= value << (8 * row);
            }
            // the S-box keys are used in the reverse order
            sboxKeys[k - 1 - i] = s;
        }
        for (int i = 0; i < 20; i++)
        {
            int a = h(2 * i * 0x01010101, even);
            int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd), 8);
            subkeys[2 * i] = a + b;
            subkeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
        }
        for (int x = 0; x < 256; x++)
        {
            int[] y = permute(x * 0x01010101, sboxKeys);
            for (int i = 0; i < 4; i++)
                tables[256 * i + x] = mdsColumn(i, y[i]);
        }
    }

    private static int littleEndian(byte[] data, int offset)
    {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8) | ((data[offset + 2] & 0xff) << 16)
            | ((data[offset + 3] & 0xff) << 24);
    }

    private static int g(int x, int[] tables)
    {
        return tables[byteOf(x, 0)] ^ tables[256 + byteOf(x, 1)] ^ tables[512 + byteOf(x, 2)]
            ^ tables[768 + byteOf(x, 3)];
    }

    /** Encrypts the 16-byte block in place. */
    static void transform(byte[] block, int[] subkeys, int[] tables)
    {
        int[] r = new int[4];
        for (int i = 0; i < 4; i++)
            r[i] = littleEndian(block, 4 * i) ^ subkeys[i];
        for (int round = 0; round < 16; round++)
        {
            int t0 = g(r[0], tables);
            int t1 = g(Integer.rotateLeft(r[1], 8), tables);
            int f0 = t0 + t1 + subkeys[2 * round + 8];
            int f1 = t0 + 2 * t1 + subkeys[2 * round + 9];
            int r2 = Integer.rotateRight(r[2] ^ f0, 1);
            int r3 = Integer.rotateLeft(r[3], 1) ^ f1;
            r[2] = r[0];
            r[3] = r[1];
            r[0] = r2;
            r[1] = r3;
        }
        for (int i = 0; i < 4; i++)
        {
            int word = r[(i + 2) % 4] ^ subkeys[i + 4];
            block[4 * i] = (byte) word;
            block[4 * i + 1] = (byte) (word >>> 8);
            block[4 * i + 2] = (byte) (word >>> 16);
            block[4 * i + 3] = (byte) (word >>> 24);
        }
    }
}
