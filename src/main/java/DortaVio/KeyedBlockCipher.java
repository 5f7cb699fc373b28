/*
 * Block cipher built on BlockModeCipher. The constructor expands the key into a 64-word schedule
 * and gets a round count, and processBlock transforms the current block with that schedule and
 * count.
 */
package DortaVio;

class KeyedBlockCipher extends BlockModeCipher {
    private int[] schedule = new int[64];
    private int rounds = 10;

    KeyedBlockCipher(byte[] key, byte[] iv, int mode, int padding) {
        super(iv, 16, 16, mode, padding);
        this.rounds = CipherRounds.expandKey(key, this.schedule, new int[64]);
        this.encryptReady = true;
        this.decryptReady = true;
    }

    @Override
    protected void processBlock() throws Exception {
        CipherRounds.transform(this.block, this.schedule, this.rounds);
    }
}
