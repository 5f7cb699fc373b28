/*
 * Implements Salsa20 and XSalsa20. init expands the key, nonce and starting block counter into 16
 * state words, and update XORs data in place with keystream. A new 64-byte block is made from the
 * state each time the position reaches a block boundary, and the 64-bit counter in words 8 and 9
 * is then incremented. keyStreamIndex keeps the offset inside the current block between calls, so
 * data can be fed in pieces of any length. The buffers are per instance and not synchronized, so
 * one instance must not be used by two threads at once.
 */
package DortaVio;

public class Salsa20Engine
{
    /**
     * hashBlock runs two rounds in each loop pass, so 20 means 10 passes.
     */
    public static int ROUNDS = 20;
    public static int STATE_SIZE = 16; // 16, 32 bit ints = 64 bytes

    // Sigma is the Expansion constant for 32 byte(256 bit) keys
    private static final int[] SIGMA = {0x61707865, 0x3320646e, 0x79622d32, 0x6b206574};
    // Tau is the Expansion constant for 16 byte(128 bit) keys
    private static final int[] TAU = {0x61707865, 0x3120646e, 0x79622d36, 0x6b206574};

    /**
     * setupState treats any mode other than XSALSA20_MODE as plain Salsa20.
     */
    public static int SALSA20_MODE = 0;
    public static int XSALSA20_MODE = 1;

    /**
     * Holds the counter words that crypt advances after each block.
     */
    private int[] engineState = new int[STATE_SIZE]; // expanded state, 64 bytes
    private int[] x = new int[STATE_SIZE]; // internal buffer
    private byte[] keyStream = new byte[STATE_SIZE * 4]; // expanded state, 64 bytes
    /**
     * Stays in the range 0 to 63, the offset into keyStream where the next byte is taken.
     */
    private int keyStreamIndex = 0;
    private int rounds = ROUNDS;
    private int mode = XSALSA20_MODE;

    /**
     * Works on a copy in x so the input state is not changed; x leaves with the final words, which
     * the XSalsa20 subkey step reads.
     */
    private static void hashBlock(int rounds, int[] input, int[] x, byte[] output) {
        System.arraycopy(input, 0, x, 0, STATE_SIZE);

        // An odd rounds value runs one extra round, for example 7 runs 4 passes, which is 8
        // rounds.
        for (int i = rounds; i > 0; i -= 2) {
            x[4] ^= rotateLeft(x[0] + x[12], 7);
            x[8] ^= rotateLeft(x[4] + x[0], 9);
            x[12] ^= rotateLeft(x[8] + x[4], 13);
            x[0] ^= rotateLeft(x[12] + x[8], 18);
            x[9] ^= rotateLeft(x[5] + x[1], 7);
            x[13] ^= rotateLeft(x[9] + x[5], 9);
            x[1] ^= rotateLeft(x[13] + x[9], 13);
            x[5] ^= rotateLeft(x[1] + x[13], 18);
            x[14] ^= rotateLeft(x[10] + x[6], 7);
            x[2] ^= rotateLeft(x[14] + x[10], 9);
            x[6] ^= rotateLeft(x[2] + x[14], 13);
            x[10] ^= rotateLeft(x[6] + x[2], 18);
            x[3] ^= rotateLeft(x[15] + x[11], 7);
            x[7] ^= rotateLeft(x[3] + x[15], 9);
            x[11] ^= rotateLeft(x[7] + x[3], 13);
            x[15] ^= rotateLeft(x[11] + x[7], 18);
            x[1] ^= rotateLeft(x[0] + x[3], 7);
            x[2] ^= rotateLeft(x[1] + x[0], 9);
            x[3] ^= rotateLeft(x[2] + x[1], 13);
            x[0] ^= rotateLeft(x[3] + x[2], 18);
            x[6] ^= rotateLeft(x[5] + x[4], 7);
            x[7] ^= rotateLeft(x[6] + x[5], 9);
            x[4] ^= rotateLeft(x[7] + x[6], 13);
            x[5] ^= rotateLeft(x[4] + x[7], 18);
            x[11] ^= rotateLeft(x[10] + x[9], 7);
            x[8] ^= rotateLeft(x[11] + x[10], 9);
            x[9] ^= rotateLeft(x[8] + x[11], 13);
            x[10] ^= rotateLeft(x[9] + x[8], 18);
            x[12] ^= rotateLeft(x[15] + x[14], 7);
            x[13] ^= rotateLeft(x[12] + x[15], 9);
            x[14] ^= rotateLeft(x[13] + x[12], 13);
            x[15] ^= rotateLeft(x[14] + x[13], 18);
        }
        
        // Adds the input words back in, then writes each word as 4 little-endian bytes.
        for (int i = 0; i < STATE_SIZE; ++i) {
            x[i] += input[i];
            writeIntLE(x[i], output, i * 4);
        }
    }

    private static void setupState(int[] state, byte[] key, byte[] nonce, long streamPos, int mode) throws CryptoException4
    {
        // XSalsa20 requires a 32-byte key and a 24-byte nonce; Salsa20 takes a 16- or 32-byte key
        // and an 8-byte nonce. Each check throws before any state word is written.
        final boolean XSalsa20 = (mode == XSALSA20_MODE);

        //
        // Test key and IV length
        //
        if (!XSalsa20 && key.length != 32 && key.length != 16) {
            throw new CryptoException4("salsa20 requires a 128 or 256 bit key");
        }
        if (XSalsa20 && key.length != 32) {
            throw new CryptoException4("xsalsa20 requires a 256 bit key");
        }
        if (!XSalsa20 && nonce.length != 8) {
            throw new CryptoException4("salsa20 requires exactly 64 bit iv");
        }
        if (XSalsa20 && nonce.length != 24) {
            throw new CryptoException4("xsalsa20 requires exactly 192 bit iv");
        }

        //
        // Expansion Constants
        //

        final int key32 = (key.length == 16) ? 1 : 0;

        // key32 is 1 for a 16-byte key, which selects TAU; words 0, 5, 10 and 15 take the
        // constants.
        for (int i = 0; i < 4; i++) {
            state[i * 5] = key32 != 0 ? TAU[i] : SIGMA[i];
        }

        // Key
        state[1] = readIntLE(key, 0);
        state[2] = readIntLE(key, 4);
        state[3] = readIntLE(key, 8);
        state[4] = readIntLE(key, 12);
        // A 16-byte key fills words 11 to 14 from the same bytes 0 to 15 again; a 32-byte key
        // fills them from bytes 16 to 31.
        state[11] = readIntLE(key, key32 != 0 ? 0 : 16);
        state[12] = readIntLE(key, key32 != 0 ? 4 : 20);
        state[13] = readIntLE(key, key32 != 0 ? 8 : 24);
        state[14] = readIntLE(key, key32 != 0 ? 12 : 28);

        // IV
        state[6] = readIntLE(nonce, 0);
        state[7] = readIntLE(nonce, 4);
        // state 8,9 reserved for stream position counter

        state[8] = (int)streamPos;
        state[9] = (int)(streamPos >>> 32);

        // For the subkey step, nonce bytes 8 to 15 replace the counter, so words 6 to 9 hold the
        // first 16 nonce bytes.
        if (XSalsa20) {
            // state 6,7 from params;
            // state 8,9 reserved for stream position counter
            state[8] = readIntLE(nonce, 8);
            state[9] = readIntLE(nonce, 12);

            // hashBlock adds the input back in, so subtracting the state words below recovers the
            // raw round output of words 0, 5, 10, 15 and 6 to 9 as the new key; the bytes in o are
            // not used. This step always uses ROUNDS, whatever rounds value init receives.
            int[] zz = new int[Salsa20Engine.STATE_SIZE];
            byte[] o = new byte[Salsa20Engine.STATE_SIZE * 4];
            
            //
            // Compute sub key
            //
            Salsa20Engine.hashBlock(Salsa20Engine.ROUNDS, state, zz, o );

            // Set new key using xsalsa20 rules
            state[1] = zz[0] - state[0];
            state[2] = zz[5] - state[5];
            state[3] = zz[10] - state[10];
            state[4] = zz[15] - state[15];
            state[11] = zz[6] - state[6];
            state[12] = zz[7] - state[7];
            state[13] = zz[8] - state[8];
            state[14] = zz[9] - state[9];

            // Set last 8 bytes of nonce
            state[6] = readIntLE(nonce, 16);
            // Nonce bytes 16 to 23 become words 6 and 7, and the counter is written again because
            // words 8 and 9 held nonce bytes during the subkey step.
            state[7] = readIntLE(nonce, 20);

            // Set counter
            state[8] = (int)streamPos;
            state[9] = (int)(streamPos >>> 32);
        }
    }

    /**
     * keyStreamIndex is passed by value, so update advances its own copy afterwards. Example: with
     * index 60 and 10 bytes, positions 60 to 63 use the current block, then position 0 builds a
     * new block and bytes 0 to 5 are used.
     */
    static void crypt(byte[] input, int[] engineState, int[] x, byte[] keyStream, int keyStreamIndex, int rounds) throws CryptoException4
    {
        for (int i = 0; i < input.length; ++i) {
            int pos = (i + keyStreamIndex) % 64;
            if (pos == 0) {
                hashBlock(rounds, engineState, x, keyStream);
                incrementCounter(engineState);
            }
            input[i] ^= keyStream[pos];
        }
    }

    private static int readIntLE(
        byte[] buffer,
        int offset)
    {
        // The masks undo sign extension of each byte; bytes 01 02 03 04 give 0x04030201.
        return (buffer[offset] & 0xff) |
            ((buffer[offset + 1] << 8) & 0xff00) |
            ((buffer[offset + 2] << 16) & 0xff0000) |
            ((buffer[offset + 3] << 24) & 0xff000000);
    }

    private static void writeIntLE(
        int value,
        byte[] buffer,
        int offset)
    {
        // Writes the lowest byte first, the inverse of readIntLE.
        buffer[offset++] = (byte)value;
        buffer[offset++] = (byte)(value >>> 8);
        buffer[offset++] = (byte)(value >>> 16);
        buffer[offset] = (byte)(value >>> 24);
    }

    private static int rotateLeft(
        int x,
        int y)
    {
        // Java uses only the low five bits of a shift count, so -y shifts right by 32 - y;
        // rotateLeft(0x80000001, 1) gives 0x00000003.
        return x << y | x >>> -y;
    }
    public void processBytes(byte[] in) throws Exception
    {
        update(in);
    }
    public void init(byte[] key, byte[] nonce, long counter, int rounds, int mode) throws CryptoException4
    {
        // Resets the block offset to 0, so the first update builds a block at the given counter;
        // the rounds value is not checked.
        setupState(engineState, key, nonce, counter, mode);
        this.keyStreamIndex = 0;
        this.mode = mode;
        this.rounds = rounds;
    }

    public void update(byte[] in) throws Exception // XOR
    {
        crypt(in, engineState, x, keyStream, keyStreamIndex, rounds);
        keyStreamIndex += in.length;
        // Example: 70 bytes gives 70 & 63 = 6; this works only because the block size, 64, is a
        // power of two.
        keyStreamIndex &= (STATE_SIZE<<2)  - 1;  // wrap within the 64-byte key stream block
    }
    private static void incrementCounter(int[] engineState)
    {
        // When the low word wraps to 0, one is carried into the high word.
        if (++engineState[8] == 0) {
            ++engineState[9];
        }
    }
}
