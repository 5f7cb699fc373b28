package DortaVio;

/**
 * Base of the block cipher transforms that decrypt: holds the block size, the chaining register
 * (first the IV), the working buffer and the mode and padding, and sends the data of each mode to
 * the mode's routine of the subclass. Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB (CFB8 and OFB8 with a
 * feedback of one byte), 5 CTS; paddings: 1 none, 2 PKCS7, 3 zeros, 4 ANSI X.923, 5 ISO 10126.
 */
abstract class CipherBase2 implements Cipher2
{
    /** Block size in bytes. */
    protected int blockSize;
    /** The block being transformed. */
    protected byte[] buffer;
    /** The chaining register: the IV, then the last cipher block (or key stream block). */
    protected byte[] register;
    protected int mode;
    protected int padding;
    /** Bytes fed back in the CFB and OFB modes: the block size, or 1. */
    protected int feedbackSize;
    /** CTS: the length of the last two blocks (the second may be partial) and those bytes. */
    protected int ctsSize;
    protected byte[] lastBlock;
    /** When set, doFinal transforms the data as one block, without mode or padding. */
    protected boolean passThrough = false;

    protected CipherBase2(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding)
    {
        this.blockSize = inputBlockSize;
        this.mode = mode;
        this.padding = padding;
        this.feedbackSize = inputBlockSize;
        this.buffer = new byte[inputBlockSize];
        this.register = new byte[inputBlockSize];
        this.lastBlock = new byte[2 * inputBlockSize];
        if (iv != null)
            System.arraycopy(iv, 0, register, 0, Math.min(iv.length, inputBlockSize));
    }

    public int getBlockSize()
    {
        return blockSize;
    }

    /** Sets the CFB / OFB feedback in bits (8 for CFB8, else the block size). */
    public void setFeedbackBits(int bits)
    {
        feedbackSize = bits == 8 ? 1 : blockSize;
    }

    /** Transforms whole blocks (any length with a feedback of one byte); returns the output. */
    public byte[] update(byte[] input, int offset, int length) throws Exception
    {
        if (offset + length > input.length)
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        if (feedbackSize != 1 && length % blockSize != 0)
            throw new Exception("Length must be a multiple of InputBlockSize.");
        byte[] output = new byte[length];
        transform(input, offset, length, output, 0);
        return output;
    }

    /** Transforms the data with the routine of the mode; the length is whole blocks except in CFB and OFB. */
    protected void transform(byte[] input, int inOffset, int length, byte[] output, int outOffset) throws Exception
    {
        if (length == 0)
            return;
        switch (mode)
        {
            case 2:
                processOfb(input, inOffset, length, output, outOffset); // each block on its own (ECB)
                break;
            case 3:
                if (feedbackSize == 1)
                    processCfb8Encrypt(input, inOffset, length, output, outOffset);
                else
                    processCfbEncrypt(input, inOffset, length, output, outOffset);
                break;
            case 4:
                if (feedbackSize == 1)
                    processCfb8Decrypt(input, inOffset, length, output, outOffset);
                else
                    processCfbDecrypt(input, inOffset, length, output, outOffset);
                break;
            default:
                processCbcDecrypt(input, inOffset, length, output, outOffset);
                break;
        }
    }

    /**
     * CTS: keeps the last two blocks (the last may be partial) in lastBlock and ctsSize, and transforms
     * the blocks before them in CBC; returns the number of bytes written.
     */
    protected int transformCount(byte[] input, int inOffset, int length, byte[] output, int outOffset) throws Exception
    {
        int rest = length % blockSize == 0 ? blockSize : length % blockSize;
        ctsSize = Math.min(length, blockSize + rest);
        int count = length - ctsSize;
        if (lastBlock == null || lastBlock.length < 2 * blockSize)
            lastBlock = new byte[2 * blockSize];
        System.arraycopy(input, inOffset + count, lastBlock, 0, ctsSize);
        processCbcDecrypt(input, inOffset, count, output, outOffset);
        return count;
    }

    /** ECB: each whole block on its own. */
    protected abstract void processOfb(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception;

    protected abstract void processCbcDecrypt(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception;

    /** OFB: the register transformed again for every block, XORed with the input. */
    protected abstract void processCfbEncrypt(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception;

    /** OFB8. */
    protected abstract void processCfb8Encrypt(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception;

    protected abstract void processCfb8Decrypt(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception;

    protected abstract void processCfbDecrypt(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception;

    /** Transforms the data as one block (passThrough). */
    protected abstract void processBlock(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception;

    protected abstract byte[] processCts(byte[] data, int offset, int length) throws Exception;

    public abstract byte[] doFinal(byte[] input, int offset, int length) throws Exception;
}
