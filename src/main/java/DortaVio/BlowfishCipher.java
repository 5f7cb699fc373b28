package DortaVio;

import java.math.BigInteger;

/**
 * The Blowfish cipher (Schneier, 1993) of one 8-byte block: the key schedule of a key of 1 to 56
 * bytes into the P-array (18 words) and the four S-boxes (4 x 256 words), and the encryption and
 * decryption of a block (words big-endian). The initial P-array and S-boxes are the fractional
 * hexadecimal digits of pi, computed once here.
 */
final class BlowfishCipher
{
    private static final int ROUNDS = 16;
    private static final int P_SIZE = ROUNDS + 2;
    private static final int STATE_SIZE = P_SIZE + 4 * 256;

    /** The first STATE_SIZE 32-bit words of the fraction of pi: P[0] = 0x243f6a88, ... */
    private static final int[] PI_WORDS = piWords(STATE_SIZE);

    private BlowfishCipher()
    {
    }

    /**
     * Expands the key (1 to 56 bytes) into the cipher state: the P-array in words 0..17, then
     * the S-boxes (256 words each) from word 18.
     */
    static int[] expandKey(byte[] key)
    {
        if (key.length < 1 || key.length > 56)
            throw new IllegalArgumentException("Blowfish key length must be 1 to 56 bytes.");
        int[] state = PI_WORDS.clone();
        int k = 0;
        for (int i = 0; i < P_SIZE; i++)
        {
            int word = 0;
            for (int j = 0; j < 4; j++)
            {
                word = (word << 8) | (key[k] & 0xff);
                k = (k + 1) % key.length;
            }
            state[i] ^= word;
        }
        // encrypt the zero block over and over, replacing the P-array, then the S-boxes, two words at a time
        int left = 0;
        int right = 0;
        for (int i = 0; i < STATE_SIZE; i += 2)
        {
            for (int r = 0; r < ROUNDS; r++)
            {
                left ^= state[r];
                right ^= f(state, left);
                int t = left;
                left = right;
                right = t;
            }
            int t = left;
            left = right ^ state[ROUNDS + 1];
            right = t ^ state[ROUNDS];
            state[i] = left;
            state[i + 1] = right;
        }
        return state;
    }

    /** Encrypts the 8-byte block in place. */
    static void encryptBlock(byte[] block, int[] state)
    {
        int left = getInt(block, 0);
        int right = getInt(block, 4);
        for (int r = 0; r < ROUNDS; r++)
        {
            left ^= state[r];
            right ^= f(state, left);
            int t = left;
            left = right;
            right = t;
        }
        putInt(block, 0, right ^ state[ROUNDS + 1]);
        putInt(block, 4, left ^ state[ROUNDS]);
    }

    /** Decrypts the 8-byte block in place: the encryption with the P-array reversed. */
    static void decryptBlock(byte[] block, int[] state)
    {
        int left = getInt(block, 0);
        int right = getInt(block, 4);
        for (int r = ROUNDS + 1; r > 1; r--)
        {
            left ^= state[r];
            right ^= f(state, left);
            int t = left;
            left = right;
            right = t;
        }
        putInt(block, 0, right ^ state[0]);
        putInt(block, 4, left ^ state[1]);
    }

    private static int f(int[] state, int x)
    {
        int a = state[P_SIZE + (x >>> 24)];
        int b = state[P_SIZE + 256 + ((x >>> 16) & 0xff)];
        int c = state[P_SIZE + 512 + ((x >>> 8) & 0xff)];
        int d = state[P_SIZE + 768 + (x & 0xff)];
        return ((a + b) ^ c) + d;
    }

    private static int getInt(byte[] b, int offset)
    {
        return (b[offset] & 0xff) << 24 | (b[offset + 1] & 0xff) << 16 | (b[offset + 2] & 0xff) << 8 | (b[offset + 3] & 0xff);
    }

    private static void putInt(byte[] b, int offset, int value)
    {
        b[offset] = (byte) (value >>> 24);
        b[offset + 1] = (byte) (value >>> 16);
        b[offset + 2] = (byte) (value >>> 8);
        b[offset + 3] = (byte) value;
    }

    /**
     * The first count 32-bit words of the fraction of pi, from Machin's formula
     * pi = 16 atan(1/5) - 4 atan(1/239) in fixed point with 64 guard bits.
     */
    private static int[] piWords(int count)
    {
        int bits = count * 32 + 64;
        BigInteger pi = atanInverse(5, bits).shiftLeft(4).subtract(atanInverse(239, bits).shiftLeft(2));
        // drop the guard bits and the integer part 3
        BigInteger fraction = pi.shiftRight(64).subtract(BigInteger.valueOf(3).shiftLeft(count * 32));
        int[] words = new int[count];
        for (int i = 0; i < count; i++)
            words[i] = fraction.shiftRight((count - 1 - i) * 32).intValue();
        return words;
    }

    /** atan(1/x) scaled by 2^bits: the sum of (-1)^k / ((2k+1) x^(2k+1)). */
    private static BigInteger atanInverse(int x, int bits)
    {
        BigInteger x2 = BigInteger.valueOf((long) x * x);
        BigInteger power = BigInteger.ONE.shiftLeft(bits).divide(BigInteger.valueOf(x));
        BigInteger sum = power;
        for (int k = 1; power.signum() != 0; k++)
        {
            power = power.divide(x2);
            BigInteger term = power.divide(BigInteger.valueOf(2 * k + 1));
            sum = (k % 2 == 0) ? sum.add(term) : sum.subtract(term);
        }
        return sum;
    }
}
