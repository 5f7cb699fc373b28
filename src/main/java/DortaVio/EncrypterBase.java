package DortaVio;

/**
 * Base of the block cipher transforms that encrypt, with the flags of the ciphers that can also
 * decrypt: see {@link CipherBase} for the modes and paddings.
 */
abstract class EncrypterBase extends CipherBase
{
    protected boolean isEncryption;
    protected boolean isDecryption;

    protected EncrypterBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding, int feedbackBits)
    {
        super(iv, inputBlockSize, outputBlockSize, mode, padding, feedbackBits);
    }
}
