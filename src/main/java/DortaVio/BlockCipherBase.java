package DortaVio;

/**
 * Base of the block cipher transforms that decrypt with a cipher of one block: the subclass transforms
 * block (the same array as buffer) in place, with the encryption of its cipher in the CFB and OFB
 * modes and its decryption in the others; {@link BlockCipherMode} chains the blocks and removes the padding.
 */
abstract class BlockCipherBase extends BlockCipherMode
{
    /** The mode (the same as mode). */
    protected final int cipherMode;
    /** Set by the subclasses once the key and the IV are loaded. */
    protected boolean keySet;
    protected boolean ivSet;
    protected boolean hasIv;
    protected boolean hasKey;
    protected boolean ready;
    protected boolean isBlockCipher;

    protected BlockCipherBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding, int feedbackBits)
    {
        super(iv, inputBlockSize, outputBlockSize, mode, padding);
        setFeedbackBits(feedbackBits);
        this.cipherMode = mode;
        this.block = buffer;
    }

    /** Transforms the block in place. */
    protected abstract void processBlock() throws Exception;

    @Override
    protected void nextBlock() throws Exception
    {
        // the modes may have replaced the buffer
        block = buffer;
        processBlock();
    }
}
