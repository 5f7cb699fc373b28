package DortaVio;

/**
 * Base of the block cipher transforms that encrypt, with the flags of their subclasses: see
 * {@link CipherBase} for the modes and paddings.
 */
abstract class BlockTransformBase extends CipherBase
{
    /** Set by the subclasses once the key is expanded: the transform can be used again, block after block. */
    protected boolean canReuse;
    protected boolean multipleBlocks;

    protected BlockTransformBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding, int feedbackBits)
    {
        super(iv, inputBlockSize, outputBlockSize, mode, padding, feedbackBits);
    }
}
