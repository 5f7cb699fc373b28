package DortaVio;

/**
 * The decrypting transform of SivCipherSpec: Blowfish ({@link BlowfishCipher}) with a 64-bit
 * block, run forwards in the CFB and OFB modes and backwards in the others; {@link BlockCipherMode}
 * chains the blocks and removes the padding.
 */
class SivDecryptor extends BlockCipherBase
{
    private final int[] state;

    SivDecryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits)
    {
        super(iv, 8, 8, mode, padding, feedbackBits);
        state = BlowfishCipher.expandKey(key);
        keySet = true;
        ivSet = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        if (cipherMode == 3 || cipherMode == 4)
            BlowfishCipher.encryptBlock(block, state);
        else
            BlowfishCipher.decryptBlock(block, state);
    }
}
