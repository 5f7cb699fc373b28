package DortaVio;

/**
 * Base of the Keccak sponge digests: the 5x5 state of 64-bit lanes, the Keccak-f[1600]
 * permutation, and the buffering of the input into blocks of blockSize bytes (the rate).
 */
abstract class HashStateBase implements Cloneable {

    private static final long[] ROUND_CONSTANTS = {
        0x0000000000000001L, 0x0000000000008082L, 0x800000000000808aL, 0x8000000080008000L,
        0x000000000000808bL, 0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L,
        0x000000000000008aL, 0x0000000000000088L, 0x0000000080008009L, 0x000000008000000aL,
        0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L, 0x8000000000008003L,
        0x8000000000008002L, 0x8000000000000080L, 0x000000000000800aL, 0x800000008000000aL,
        0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L
    };

    // rotation offsets r[x][y]
    private static final int[][] ROTATIONS = {
        {0, 36, 3, 41, 18}, {1, 44, 10, 45, 2}, {62, 6, 43, 15, 61}, {28, 55, 25, 21, 56}, {27, 20, 39, 8, 14}
    };

    /** The lanes, state[x][y]. */
    protected long[][] state = new long[5][5];

    /** Bytes per block (the rate). */
    protected int blockSize = 136;

    /** Size of the output in bits. */
    protected int outputBits = 256;

    protected byte[] buffer = new byte[200];
    protected int bufferLength = 0;

    protected byte[] output;

    /** Pads the buffered input (SHA-3 padding) and squeezes the output; subclasses of other paddings override it. */
    protected byte[] digest() {
        byte[] block = new byte[blockSize];
        System.arraycopy(buffer, 0, block, 0, bufferLength);
        block[bufferLength] ^= 0x06;
        block[blockSize - 1] ^= (byte) 0x80;
        absorb(block, blockSize);
        output = new byte[outputBits / 8];
        int pos = 0;
        while (true) {
            for (int i = 0; i < blockSize / 8 && pos < output.length; i++) {
                long lane = state[i % 5][i / 5];
                for (int j = 0; j < 8 && pos < output.length; j++) {
                    output[pos++] = (byte) (lane >>> (8 * j));
                }
            }
            if (pos == output.length) {
                break;
            }
            absorb(new byte[blockSize], blockSize);
        }
        return output;
    }

    /** Copies the sizes, the state and the buffered input to the other digest. */
    protected void copyTo(HashStateBase target) {
        target.blockSize = blockSize;
        target.outputBits = outputBits;
        for (int x = 0; x < 5; x++) {
            target.state[x] = state[x].clone();
        }
        target.buffer = buffer.clone();
        target.bufferLength = bufferLength;
    }

    public void reset() {
        state = new long[5][5];
        bufferLength = 0;
    }

    /** Absorbs the input, block by block; the rest stays in the buffer. */
    protected void update(byte[] input, int offset, int length) {
        while (length > 0) {
            int count = Math.min(length, blockSize - bufferLength);
            System.arraycopy(input, offset, buffer, bufferLength, count);
            bufferLength += count;
            offset += count;
            length -= count;
            if (bufferLength == blockSize) {
                absorb(buffer, blockSize);
                bufferLength = 0;
            }
        }
    }

    /** Computes the digest of the whole array and starts over. */
    public byte[] computeHash(byte[] data) {
        reset();
        update(data, 0, data.length);
        byte[] result = digest();
        reset();
        return result;
    }

    /** XORs a block (length bytes, a multiple of 8) into the lanes and permutes the state. */
    protected void absorb(byte[] block, int length) {
        for (int i = 0; i < length / 8; i++) {
            long lane = 0;
            for (int j = 7; j >= 0; j--) {
                lane = (lane << 8) | (block[8 * i + j] & 0xffL);
            }
            state[i % 5][i / 5] ^= lane;
        }
        permute();
    }

    /** Keccak-f[1600]. */
    private void permute() {
        long[][] a = state;
        long[] c = new long[5];
        long[] d = new long[5];
        long[][] b = new long[5][5];
        for (int round = 0; round < 24; round++) {
            // theta
            for (int x = 0; x < 5; x++) {
                c[x] = a[x][0] ^ a[x][1] ^ a[x][2] ^ a[x][3] ^ a[x][4];
            }
            for (int x = 0; x < 5; x++) {
                d[x] = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
            }
            for (int x = 0; x < 5; x++) {
                for (int y = 0; y < 5; y++) {
                    a[x][y] ^= d[x];
                }
            }
            // rho and pi
            for (int x = 0; x < 5; x++) {
                for (int y = 0; y < 5; y++) {
                    b[y][(2 * x + 3 * y) % 5] = Long.rotateLeft(a[x][y], ROTATIONS[x][y]);
                }
            }
            // chi
            for (int x = 0; x < 5; x++) {
                for (int y = 0; y < 5; y++) {
                    a[x][y] = b[x][y] ^ (~b[(x + 1) % 5][y] & b[(x + 2) % 5][y]);
                }
            }
            // iota
            a[0][0] ^= ROUND_CONSTANTS[round];
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        HashStateBase copy = (HashStateBase) super.clone();
        copy.state = new long[5][];
        for (int x = 0; x < 5; x++) {
            copy.state[x] = state[x].clone();
        }
        copy.buffer = buffer.clone();
        return copy;
    }
}
