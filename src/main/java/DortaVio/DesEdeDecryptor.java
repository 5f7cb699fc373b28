package DortaVio;

/**
 * The Triple DES (EDE) decrypting transform: decrypts with the third key schedule, encrypts with the
 * second and decrypts with the first; the CFB and OFB modes run the cipher forwards.
 * {@link BlockCipherMode} chains the blocks and removes the padding.
 */
class DesEdeDecryptor extends BlockCipherBase
{
    private final int[] key1 = new int[32];
    private final int[] key2 = new int[32];
    private final int[] key3;

    DesEdeDecryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits)
    {
        super(iv, 8, 8, mode, padding, feedbackBits);
        BlockCipherCore.expandKey(key, 0, key1);
        BlockCipherCore.expandKey(key, 8, key2);
        if (key.length == 24)
        {
            key3 = new int[32];
            BlockCipherCore.expandKey(key, 16, key3);
        }
        else
            key3 = key1;
        keySet = true;
        ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        if (cipherMode == 3 || cipherMode == 4)
            DesEdeCore.process(block, key1, key2, key3);
        else
        {
            BlockCipherCore.decryptBlock(block, key3);
            BlockCipherCore.encryptBlock(block, key2);
            BlockCipherCore.decryptBlock(block, key1);
        }
    }
}
