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

    /**
     * Encrypts the block in place. The streaming (AEAD) transforms, which go through update and
     * finish, have no block step of their own.
     */
    @Override
    protected void processBlock() throws Exception
    {
        throw new CipherStateException("The transform has no block step.");
    }

    /** Starts again with a new key, IV and initial counter: only the transforms that can be rekeyed (AEAD) override it. */
    public void reinit(byte[] key, byte[] iv, int counter)
    {
        throw new CipherStateException("The transform cannot be reinitialized.");
    }

    /** Takes a new key, nonce and tag size for the next data: only the transforms that can be rekeyed (AEAD) override it. */
    public void setParams(byte[] key, byte[] nonce, int tagBits)
    {
        throw new CipherStateException("The transform cannot take new parameters.");
    }
}
