package DortaVio;

/**
 * Base of the streaming AEAD transforms of {@link AesGcmCipher2}, with the flags of {@link EncrypterBase}
 * under its own names: ROW_NONE marks an AEAD transform, ROW_ONE makes update go through
 * transformFinalBlock (any length, no padding), OPTION_65536 makes doFinal leave the last input in
 * NO_LIMIT for finalizeOutput, which leaves the output there.
 */
abstract class BlockEncryptor extends EncrypterBase
{
    protected boolean ROW_NONE;
    protected boolean ROW_ONE;
    protected boolean OPTION_65536;
    /** The data of the last step: the last input, then the output. */
    protected byte[] NO_LIMIT;

    protected BlockEncryptor(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding, int feedbackBits)
    {
        super(iv, inputBlockSize, outputBlockSize, mode, padding, feedbackBits);
    }

    @Override
    public byte[] update(byte[] input, int offset, int length) throws Exception
    {
        if (ROW_ONE)
            return transformFinalBlock(input, offset, length);
        return super.update(input, offset, length);
    }

    @Override
    public byte[] doFinal(byte[] input, int offset, int length) throws Exception
    {
        if (!OPTION_65536)
            return super.doFinal(input, offset, length);
        if (offset + length > input.length)
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        NO_LIMIT = new byte[length];
        System.arraycopy(input, offset, NO_LIMIT, 0, length);
        finalizeOutput();
        byte[] output = NO_LIMIT;
        NO_LIMIT = null;
        return output;
    }

    /** Transforms the bytes given to update with ROW_ONE: by default as the last data. */
    public byte[] transformFinalBlock(byte[] input, int offset, int length) throws Exception
    {
        return super.doFinal(input, offset, length);
    }

    /** Ends the data in NO_LIMIT, leaving the output there: by default transformFinalBlock. */
    protected void finalizeOutput() throws Exception
    {
        NO_LIMIT = transformFinalBlock(NO_LIMIT, 0, NO_LIMIT.length);
    }

    /** Starts again with new parameters: only the transforms that can be rekeyed (AEAD) override it. */
    public void reinitialize(byte[] key, byte[] iv, byte[] aad, int count)
    {
        throw new CipherStateException("The transform cannot be reinitialized.");
    }
}
