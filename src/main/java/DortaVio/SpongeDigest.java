/*
 * Hashes buffered bytes with a sponge over a 5x5 lane state. digest pads the buffer with pad,
 * absorbs it, then copies state lanes out as bytes until outputBits/8 bytes exist. setOutputBits
 * changes only the output length.
 */
package DortaVio;

/**
 * Digest class for sponge hashes.
 * Padding and output retrieval are provided in here.
 */
class SpongeDigest extends HashStateBase {
    protected int rate = 256;

    /**
     * Initialize the sponge parameters.
     */
    public SpongeDigest() {
        outputBits = 512;
        blockSize = 136;
    }

    /**
     * Set the output length in bits.
     */
    public void setOutputBits(int bits) throws CryptoException2 {
        this.outputBits = bits;
    }

    /**
     * Pad and prepare final output.
     */
    @Override
    protected byte[] digest() {
        byte[] h = pad(buffer, bufferLength);

        output = new byte[this.outputBits / 8];
        int pos=0;
        // By default 512 bits gives 64 bytes. One round yields blockSize/8 = 17 lanes, which is
        // 136 bytes, so a single round suffices.
        while (pos < this.outputBits / 8) {
            absorb(h, blockSize);

            for (int y = 0; y < 5; y++) {
                for (int x = 0; x < 5; x++) {
                    if (x+5*y < blockSize / 8) {
                        long Bi = state[x][y];
                        for (int j = 0; j < 8; j++) {
                            if (pos >= this.outputBits / 8) {
                                break;
                            }
                            // Each lane is emitted low byte first.
                            this.output[pos++] = (byte)Bi;
                            Bi >>= 8;
                        }
                    }
                }
            }
            // Further rounds absorb a block of zeros.
            h = new byte[blockSize];
        }

        return this.output;
    }

    /**
     * Sponge padding, pad10*1.
     */
    private byte[] pad(byte[] data, int length)
    {
        // Rounds up to the next full block: a length of 10 gives 136 bytes, and a length of 136
        // gives 272.
        byte[] bf = new byte[length + blockSize - (length % blockSize)];
        System.arraycopy(data, 0, bf, 0, length);

        bf[length] ^= 0x1F;
        bf[blockSize -1] ^= 0x80;
        return bf;
    }
}
