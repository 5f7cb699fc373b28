package DortaVio;

/**
 * The decrypting transform of the 64-bit block cipher of Aes128Spec: the CFB and OFB modes run the
 * cipher forwards, the others backwards; {@link BlockCipherMode} chains the blocks and removes the padding.
 */
class Aes128Decryptor extends BlockCipherBase
{
    private final int[] keyWords = new int[4];

    Aes128Decryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits)
    {
        super(iv, 8, 8, mode, padding, feedbackBits);
        XteaCipher.bytesToWords(key, keyWords);
        keySet = true;
        ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        if (cipherMode == 3 || cipherMode == 4)
            XteaCipher.encryptBlock(block, keyWords, 32);
        else
            XteaCipher.decryptBlock(block, keyWords, 32);
    }
}
