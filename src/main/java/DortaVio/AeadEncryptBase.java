package DortaVio;

/**
 * Base of the block cipher transforms that encrypt with a key schedule applied to workBlock (the
 * block being encrypted): see {@link CipherBase} for the modes and paddings.
 */
abstract class AeadEncryptBase extends CipherBase
{
    /** The block being encrypted (the same array as block). */
    protected byte[] workBlock;
    /** Set by the subclasses once the key is checked. */
    protected boolean verified;

    protected AeadEncryptBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding, int feedbackBits)
    {
        super(iv, inputBlockSize, outputBlockSize, mode, padding, feedbackBits);
        workBlock = block;
    }

    /** Encrypts workBlock in place. */
    protected abstract void applyKeySchedule() throws Exception;

    @Override
    protected void processBlock() throws Exception
    {
        workBlock = block;
        applyKeySchedule();
    }
}
