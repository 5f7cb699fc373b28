package DortaVio;

/**
 * The Rijndael cipher with blocks of 16, 24 or 32 bytes (AES is Rijndael with 16-byte blocks): the key
 * schedule and the encryption and decryption of one block. Round keys are words, four bytes of a column, big-endian.
 */
final class BlockCipherCore2
{
    /** Block size in bytes of AES. */
    static final int DEFAULT_BLOCK_SIZE = 16;

    static final byte[] SBOX = new byte[256];
    /** The inverse S-box. */
    static final byte[] INVERSE_SBOX = new byte[256];

    static
    {
        // the S-box: the multiplicative inverse in GF(2^8), then the affine transformation
        int p = 1;
        int q = 1;
        do
        {
            p = p ^ ((p << 1) & 0xff) ^ ((p & 0x80) != 0 ? 0x1b : 0);
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xff;
            if ((q & 0x80) != 0)
                q ^= 0x09;
            int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4);
            SBOX[p] = (byte) (x ^ 0x63);
        }
        while (p != 1);
        SBOX[0] = 0x63;
        for (int i = 0; i < 256; i++)
            INVERSE_SBOX[SBOX[i] & 0xff] = (byte) i;
    }

    private BlockCipherCore2()
    {
    }

    private static int rotl8(int x, int shift)
    {
        return ((x << shift) | (x >>> (8 - shift))) & 0xff;
    }

    private static int subWord(int w)
    {
        return ((SBOX[w >>> 24] & 0xff) << 24) | ((SBOX[(w >>> 16) & 0xff] & 0xff) << 16)
            | ((SBOX[(w >>> 8) & 0xff] & 0xff) << 8) | (SBOX[w & 0xff] & 0xff);
    }

    private static int xtime(int b)
    {
        b <<= 1;
        return ((b & 0x100) != 0 ? b ^ 0x11b : b) & 0xff;
    }

    /**
     * Expands the key (16, 24 or 32 bytes) for blocks of the given size into the encryption round keys;
     * the inverse cipher uses the same words from the last round back, so they are copied to the
     * decryption keys. Returns the number of rounds.
     */
    static int expandKey(byte[] key, int blockBytes, int[] encryptKeys, int[] decryptKeys)
    {
        int nk = key.length / 4;
        int nb = blockBytes / 4;
        int rounds = Math.max(nk, nb) + 6;
        int total = nb * (rounds + 1);
        for (int i = 0; i < nk; i++)
        {
            encryptKeys[i] = ((key[4 * i] & 0xff) << 24) | ((key[4 * i + 1] & 0xff) << 16)
                | ((key[4 * i + 2] & 0xff) << 8) | (key[4 * i + 3] & 0xff);
        }
        int rcon = 1;
        for (int i = nk; i < total; i++)
        {
            int temp = encryptKeys[i - 1];
            if (i % nk == 0)
            {
                temp = subWord((temp << 8) | (temp >>> 24)) ^ (rcon << 24);
                rcon = xtime(rcon);
            }
            else if (nk > 6 && i % nk == 4)
            {
                temp = subWord(temp);
            }
            encryptKeys[i] = encryptKeys[i - nk] ^ temp;
        }
        System.arraycopy(encryptKeys, 0, decryptKeys, 0, total);
        return rounds;
    }

    /** Encrypts one block of blockBytes bytes in place with the round keys. */
    static void process(byte[] block, int[] roundKeys, int rounds, int blockBytes)
    {
        int nb = blockBytes / 4;
        int c1 = 1;
        int c2 = nb == 8 ? 3 : 2;
        int c3 = nb == 8 ? 4 : 3;
        int[][] s = new int[4][nb];
        for (int c = 0; c < nb; c++)
        {
            for (int r = 0; r < 4; r++)
                s[r][c] = block[4 * c + r] & 0xff;
        }
        addRoundKey(s, roundKeys, 0, nb);
        int[] row = new int[nb];
        for (int round = 1; round <= rounds; round++)
        {
            for (int r = 0; r < 4; r++)
            {
                for (int c = 0; c < nb; c++)
                    s[r][c] = SBOX[s[r][c]] & 0xff;
            }
            int[] shifts = {0, c1, c2, c3};
            for (int r = 1; r < 4; r++)
            {
                for (int c = 0; c < nb; c++)
                    row[c] = s[r][(c + shifts[r]) % nb];
                System.arraycopy(row, 0, s[r], 0, nb);
            }
            if (round != rounds)
            {
                for (int c = 0; c < nb; c++)
                {
                    int a0 = s[0][c];
                    int a1 = s[1][c];
                    int a2 = s[2][c];
                    int a3 = s[3][c];
                    int all = a0 ^ a1 ^ a2 ^ a3;
                    s[0][c] = a0 ^ all ^ xtime(a0 ^ a1);
                    s[1][c] = a1 ^ all ^ xtime(a1 ^ a2);
                    s[2][c] = a2 ^ all ^ xtime(a2 ^ a3);
                    s[3][c] = a3 ^ all ^ xtime(a3 ^ a0);
                }
            }
            addRoundKey(s, roundKeys, round * nb, nb);
        }
        for (int c = 0; c < nb; c++)
        {
            for (int r = 0; r < 4; r++)
                block[4 * c + r] = (byte) s[r][c];
        }
    }

    // multiplication in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1
    private static int multiply(int a, int b)
    {
        int product = 0;
        while (b != 0)
        {
            if ((b & 1) != 0)
                product ^= a;
            a = xtime(a);
            b >>>= 1;
        }
        return product;
    }

    /**
     * Decrypts one block of blockBytes bytes in place with the round keys of {@link #expandKey}, used
     * from the last round back.
     */
    static void decryptBlock(byte[] block, int[] roundKeys, int rounds, int blockBytes)
    {
        int nb = blockBytes / 4;
        int[] shifts = {0, 1, nb == 8 ? 3 : 2, nb == 8 ? 4 : 3};
        int[][] s = new int[4][nb];
        for (int c = 0; c < nb; c++)
        {
            for (int r = 0; r < 4; r++)
                s[r][c] = block[4 * c + r] & 0xff;
        }
        addRoundKey(s, roundKeys, rounds * nb, nb);
        int[] row = new int[nb];
        for (int round = rounds - 1; round >= 0; round--)
        {
            // inverse ShiftRows: row r moves right by its shift
            for (int r = 1; r < 4; r++)
            {
                for (int c = 0; c < nb; c++)
                    row[(c + shifts[r]) % nb] = s[r][c];
                System.arraycopy(row, 0, s[r], 0, nb);
            }
            for (int r = 0; r < 4; r++)
            {
                for (int c = 0; c < nb; c++)
                    s[r][c] = INVERSE_SBOX[s[r][c]] & 0xff;
            }
            addRoundKey(s, roundKeys, round * nb, nb);
            if (round != 0)
            {
                for (int c = 0; c < nb; c++)
                {
                    int a0 = s[0][c];
                    int a1 = s[1][c];
                    int a2 = s[2][c];
                    int a3 = s[3][c];
                    s[0][c] = multiply(a0, 14) ^ multiply(a1, 11) ^ multiply(a2, 13) ^ multiply(a3, 9);
                    s[1][c] = multiply(a0, 9) ^ multiply(a1, 14) ^ multiply(a2, 11) ^ multiply(a3, 13);
                    s[2][c] = multiply(a0, 13) ^ multiply(a1, 9) ^ multiply(a2, 14) ^ multiply(a3, 11);
                    s[3][c] = multiply(a0, 11) ^ multiply(a1, 13) ^ multiply(a2, 9) ^ multiply(a3, 14);
                }
            }
        }
        for (int c = 0; c < nb; c++)
        {
            for (int r = 0; r < 4; r++)
                block[4 * c + r] = (byte) s[r][c];
        }
    }

    private static void addRoundKey(int[][] s, int[] roundKeys, int first, int nb)
    {
        for (int c = 0; c < nb; c++)
        {
            int w = roundKeys[first + c];
            s[0][c] ^= w >>> 24;
            s[1][c] ^= (w >>> 16) & 0xff;
            s[2][c] ^= (w >>> 8) & 0xff;
            s[3][c] ^= w & 0xff;
        }
    }
}
