/*
 * Triple-DES block engine built on EncrypterBase. The constructor expands the key parts into
 * 32-int schedules, and processBlock passes the current block with all three schedules to
 * DesEdeCore.
 */
package DortaVio;

class DesEdeEngine extends EncrypterBase {

    private int[] key1;
    private int[] key2;
    private int[] key3;

    DesEdeEngine(byte[] key, byte[] iv, int mode, int padding, int options) {
        super(iv, 8, 8, mode, padding, options);
        this.key1 = new int[32];
        this.key2 = new int[32];
        this.key3 = new int[32];
        // The second argument is the byte offset of each key part, so the key must be long enough
        // to cover offsets 0 and 8.
        BlockCipherCore.expandKey(key, 0, this.key1);
        BlockCipherCore.expandKey(key, 8, this.key2);
        if (key.length == 24) {
            this.key3 = new int[32];
            BlockCipherCore.expandKey(key, 16, this.key3);
        } else {
            // without a third key part the first key is used again
            this.key3 = this.key1;
        }

        this.isEncryption = true;
        this.isDecryption = true;
    }

    @Override
    protected void processBlock() throws Exception {
        DesEdeCore.process(this.block, this.key1, this.key2, this.key3);
    }

}
