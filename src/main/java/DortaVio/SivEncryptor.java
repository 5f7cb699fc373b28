package DortaVio;

/**
 * The encrypting transform of SivCipherSpec: Blowfish ({@link BlowfishCipher}) with a 64-bit
 * block; {@link CipherBase} chains the blocks by the mode and pads them.
 */
class SivEncryptor extends EncrypterBase
{
    private final int[] state;

    SivEncryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits)
    {
        super(iv, 8, 8, mode, padding, feedbackBits);
        state = BlowfishCipher.expandKey(key);
        keyInitialized = true;
        isEncryption = true;
    }

    @Override
    protected void processBlock() throws Exception
    {
        BlowfishCipher.encryptBlock(block, state);
    }
}
