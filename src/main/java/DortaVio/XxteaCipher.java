package DortaVio;

/**
 * Corrected Block TEA (XXTEA, Wheeler and Needham, "Correction to xtea", 1998): a block of any
 * number (at least two) of 32-bit words under a 128-bit key, encrypted and decrypted in place.
 * The words are read big-endian from the bytes, as the other TEA ciphers here do
 * ({@link XteaCipher}); the key words come from {@link XteaCipher#bytesToWords}.
 */
final class XxteaCipher
{
    private static final int DELTA = 0x9e3779b9;

    private XxteaCipher()
    {
    }

    /** Encrypts the block (a multiple of 4 bytes, at least 8) in place. */
    static void encryptBlock(byte[] block, int[] key)
    {
        int[] v = toWords(block);
        int n = v.length;
        int rounds = 6 + 52 / n;
        int sum = 0;
        int z = v[n - 1];
        int y;
        do
        {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            for (p = 0; p < n - 1; p++)
            {
                y = v[p + 1];
                z = v[p] += mx(y, z, sum, key, p, e);
            }
            y = v[0];
            z = v[n - 1] += mx(y, z, sum, key, p, e);
        }
        while (--rounds > 0);
        toBytes(v, block);
    }

    /** Decrypts the block (a multiple of 4 bytes, at least 8) in place. */
    static void decryptBlock(byte[] block, int[] key)
    {
        int[] v = toWords(block);
        int n = v.length;
        int rounds = 6 + 52 / n;
        int sum = rounds * DELTA;
        int y = v[0];
        int z;
        do
        {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n - 1; p > 0; p--)
            {
                z = v[p - 1];
                y = v[p] -= mx(y, z, sum, key, p, e);
            }
            z = v[n - 1];
            y = v[0] -= mx(y, z, sum, key, p, e);
            sum -= DELTA;
        }
        while (--rounds > 0);
        toBytes(v, block);
    }

    private static int mx(int y, int z, int sum, int[] key, int p, int e)
    {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (key[(p & 3) ^ e] ^ z));
    }

    private static int[] toWords(byte[] block)
    {
        if (block.length < 8 || block.length % 4 != 0)
            throw new IllegalArgumentException("The block must be a multiple of 4 bytes, at least 8.");
        int[] v = new int[block.length / 4];
        for (int i = 0; i < v.length; i++)
        {
            v[i] = (block[i * 4] & 0xff) << 24 | (block[i * 4 + 1] & 0xff) << 16
                | (block[i * 4 + 2] & 0xff) << 8 | (block[i * 4 + 3] & 0xff);
        }
        return v;
    }

    private static void toBytes(int[] v, byte[] block)
    {
        for (int i = 0; i < v.length; i++)
        {
            block[i * 4] = (byte) (v[i] >>> 24);
            block[i * 4 + 1] = (byte) (v[i] >>> 16);
            block[i * 4 + 2] = (byte) (v[i] >>> 8);
            block[i * 4 + 3] = (byte) v[i];
        }
    }
}
