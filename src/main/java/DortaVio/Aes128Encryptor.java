package DortaVio;

/**
 * The encrypting transform of the 64-bit block cipher of Aes128Spec (TEA, 32 cycles, 128-bit key):
 * {@link CipherBase} chains the blocks by the mode and pads them.
 */
class Aes128Encryptor extends EncrypterBase
{
    private final int[] keyWords = new int[4];

    Aes128Encryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits)
    {
        super(iv, 8, 8, mode, padding, feedbackBits);
        XteaCipher.bytesToWords(key, keyWords);
        keyInitialized = true;
        isEncryption = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        XteaCipher.encryptBlock(block, keyWords, 32);
    }
}
