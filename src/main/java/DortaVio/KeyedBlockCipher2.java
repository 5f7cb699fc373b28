/*
 * Encrypts data block by block through the shared CipherBase machinery, with the key turned into
 * four int words once at construction. Each block is transformed by XteaCipher.encryptBlock with
 * the round count given by the caller. Both ready flags are set in the constructor, so the base
 * can process blocks immediately.
 */
package DortaVio;

class KeyedBlockCipher2 extends CipherBase {
    private int[] keyWords = new int[4];
    private int rounds = 32;


    KeyedBlockCipher2(byte[] pKey, byte[] pIV, int pBlockBits, int pPadding, int pRounds) {
        super(pIV, 8, 8, pBlockBits, pPadding);
        XteaCipher.bytesToWords(pKey, keyWords);
        rounds = pRounds;
        keyInitialized = true;
        initialized = true;
    }

    @Override
    protected void processBlock() throws Exception {
        XteaCipher.encryptBlock(block, keyWords, rounds);
    }
}
