package DortaVio;

/**
 * Base of the block cipher transforms that encrypt, whose subclass transforms the block in
 * {@link #decodeBlock}: see {@link CipherBase} for the modes and paddings.
 */
abstract class BlockProcessor extends CipherBase
{
    /** Set by the subclasses once the key is expanded: the transform chains blocks and pads the last one. */
    protected boolean blockMode;
    protected boolean paddingEnabled;

    protected BlockProcessor(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding, int feedbackBits)
    {
        super(iv, inputBlockSize, outputBlockSize, mode, padding, feedbackBits);
    }

    /** Encrypts the block in place. */
    protected abstract void decodeBlock() throws Exception;

    @Override
    protected void processBlock() throws Exception
    {
        decodeBlock();
    }
}
