package DortaVio;

/**
 * Base of the block cipher transforms that decrypt, whose subclass transforms the block in
 * {@link #process} or in {@link #processBlock} itself: see {@link BlockCipherBase} for the chaining and the padding.
 */
abstract class AeadDecryptBase extends BlockCipherBase
{
    /** Set by the subclasses once the key is expanded and the cipher is ready. */
    protected boolean keyInitialized;
    protected boolean cipherReady;

    protected AeadDecryptBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding, int feedbackBits)
    {
        super(iv, inputBlockSize, outputBlockSize, mode, padding, feedbackBits);
    }

    /**
     * Transforms the block in place: the cipher's encryption in the CFB and OFB modes, else its decryption.
     * A subclass overrides this or processBlock.
     */
    protected void process() throws Exception
    {
        throw new IllegalStateException(getClass().getName() + " transforms no block.");
    }

    @Override
    protected void processBlock() throws Exception
    {
        process();
    }
}
