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

    /** Set by the AEAD transforms. */
    protected boolean aeadMode;
    /** Set by the transforms whose update takes and gives any length (no blocks, no padding). */
    protected boolean streaming;
    /** doFinal leaves the last input in buffer for finish (finishDecrypt), which leaves the output there. */
    protected boolean customFinish;
    /** update keeps the input and gives nothing; doFinal ends the whole input as with customFinish. */
    protected boolean bufferInput;
    /** Set by the transforms that compute or check an authentication tag. */
    protected boolean tagChecked;
    /** The input kept by update with bufferInput. */
    private java.io.ByteArrayOutputStream kept;

    protected BlockCipherBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding, int feedbackBits)
    {
        super(iv, inputBlockSize, outputBlockSize, mode, padding);
        setFeedbackBits(feedbackBits);
        this.cipherMode = mode;
        this.block = buffer;
    }

    /**
     * Transforms the block in place. The streaming (AEAD) transforms, which go through update and
     * finish, have no block step of their own.
     */
    @Override
    protected void processBlock() throws Exception
    {
        throw new CipherStateException("The transform has no block step.");
    }

    @Override
    public byte[] update(byte[] input, int offset, int length) throws Exception
    {
        if (!bufferInput)
            return super.update(input, offset, length);
        if (offset + length > input.length)
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        if (kept == null)
            kept = new java.io.ByteArrayOutputStream();
        kept.write(input, offset, length);
        return new byte[0];
    }

    @Override
    public byte[] doFinal(byte[] input, int offset, int length) throws Exception
    {
        if (!customFinish && !bufferInput)
            return super.doFinal(input, offset, length);
        if (offset + length > input.length)
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        // the kept input and the last bytes go through finishDecrypt in buffer
        if (kept == null)
            kept = new java.io.ByteArrayOutputStream();
        kept.write(input, offset, length);
        buffer = kept.toByteArray();
        kept = null;
        finishDecrypt();
        byte[] output = buffer;
        buffer = block;
        return output;
    }

    /** Ends the data in buffer, leaving the output there: by default the transform of doFinal, without its padding. */
    protected void finish() throws Exception
    {
        byte[] data = buffer;
        buffer = block;
        buffer = super.doFinal(data, 0, data.length);
    }

    /** The last step of doFinal with customFinish or bufferInput: by default finish. */
    protected void finishDecrypt() throws Exception
    {
        finish();
    }

    /** Starts again with a new key, IV, additional data and initial counter: only the transforms that can be rekeyed (AEAD) override it. */
    public void reinit(byte[] key, byte[] iv, byte[] aad, int counter)
    {
        throw new CipherStateException("The transform cannot be reinitialized.");
    }

    /** Takes a new key, nonce, tag and tag size for the next data: only the transforms that can be rekeyed (AEAD) override it. */
    public void setParams(byte[] key, byte[] nonce, byte[] tag, int tagBits)
    {
        throw new CipherStateException("The transform cannot take new parameters.");
    }

    @Override
    protected void nextBlock() throws Exception
    {
        // the modes may have replaced the buffer
        block = buffer;
        processBlock();
    }
}
