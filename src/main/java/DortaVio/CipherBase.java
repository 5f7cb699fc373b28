package DortaVio;

import java.security.SecureRandom;

/**
 * Base of the block cipher transforms that encrypt: the subclass encrypts one block in place
 * (processBlock on block, also named buffer); this class chains the blocks by the mode and pads the
 * last one. Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB (CFB8 and OFB8 with a feedback of 8 bits), 5 CTS;
 * paddings: 1 none, 2 PKCS7, 3 zeros, 4 ANSI X.923, 5 ISO 10126.
 */
abstract class CipherBase implements Cipher2
{
    /** The block being transformed (block and buffer are the same array). */
    protected byte[] block;
    protected byte[] buffer;
    /** Set by the subclasses once the key is expanded. */
    protected boolean keyInitialized;
    protected boolean initialized;
    protected boolean ready;

    /** Block size in bytes. */
    protected int blockSize;
    protected int mode;
    protected int padding;
    /** Bytes fed back in the CFB and OFB modes: the block size, or 1. */
    protected int feedbackSize;
    /** The chaining register: the IV, then the last cipher block (or key stream block). */
    protected byte[] register;

    /** Set by the AEAD transforms. */
    protected boolean aeadMode;
    /** Set by the transforms whose update takes and gives any length (no blocks, no padding). */
    protected boolean streaming;
    /** doFinal leaves the last input in buffer for finish (finishEncrypt), which leaves the output there. */
    protected boolean customFinish;
    /** update keeps the input and gives nothing; doFinal ends the whole input as with customFinish. */
    protected boolean bufferInput;
    /** Set by the transforms that compute or check an authentication tag. */
    protected boolean tagChecked;
    /** The input kept by update with bufferInput. */
    private java.io.ByteArrayOutputStream kept;

    /** With the whole block fed back in the CFB and OFB modes. */
    protected CipherBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding)
    {
        this(iv, inputBlockSize, outputBlockSize, mode, padding, inputBlockSize * 8);
    }

    protected CipherBase(byte[] iv, int inputBlockSize, int outputBlockSize, int mode, int padding, int feedbackBits)
    {
        this.blockSize = inputBlockSize;
        this.mode = mode;
        this.padding = padding;
        this.feedbackSize = feedbackBits == 8 ? 1 : inputBlockSize;
        this.block = new byte[inputBlockSize];
        this.buffer = this.block;
        this.register = new byte[inputBlockSize];
        if (iv != null)
            System.arraycopy(iv, 0, register, 0, Math.min(iv.length, inputBlockSize));
    }

    /** Encrypts the block in place. */
    protected abstract void processBlock() throws Exception;

    public int getBlockSize()
    {
        return blockSize;
    }

    /** Encrypts whole blocks (any length with a feedback of one byte); returns the output. */
    public byte[] update(byte[] input, int offset, int length) throws Exception
    {
        if (offset + length > input.length)
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        if (bufferInput)
        {
            if (kept == null)
                kept = new java.io.ByteArrayOutputStream();
            kept.write(input, offset, length);
            return new byte[0];
        }
        if (feedbackSize != 1 && length % blockSize != 0)
            throw new Exception("Length must be a multiple of InputBlockSize.");
        byte[] output = new byte[length];
        transform(input, offset, length, output, 0);
        return output;
    }

    /** Encrypts the last data: pads it in CBC and ECB, steals the cipher text in CTS. */
    public byte[] doFinal(byte[] input, int offset, int length) throws Exception
    {
        if (offset + length > input.length)
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        if (customFinish || bufferInput)
        {
            // the kept input and the last bytes go through finishEncrypt in buffer
            if (kept == null)
                kept = new java.io.ByteArrayOutputStream();
            kept.write(input, offset, length);
            buffer = kept.toByteArray();
            kept = null;
            finishEncrypt();
            byte[] output = buffer;
            buffer = block;
            return output;
        }
        return finalTransform(input, offset, length);
    }

    /** Ends the data in buffer, leaving the output there: by default the padded transform of doFinal. */
    protected void finish() throws Exception
    {
        byte[] data = buffer;
        buffer = block;
        buffer = finalTransform(data, 0, data.length);
    }

    /** The last step of doFinal with customFinish or bufferInput: by default finish. */
    protected void finishEncrypt() throws Exception
    {
        finish();
    }

    private byte[] finalTransform(byte[] input, int offset, int length) throws Exception
    {
        if (mode == 3 || mode == 4)
        {
            byte[] output = new byte[length];
            transform(input, offset, length, output, 0);
            return output;
        }
        if (mode == 5 && length > blockSize)
            return encryptCts(input, offset, length);

        byte[] data = pad(input, offset, length);
        byte[] output = new byte[data.length];
        transform(data, 0, data.length, output, 0);
        return output;
    }

    private byte[] pad(byte[] input, int offset, int length) throws Exception
    {
        int rest = length % blockSize;
        int count;
        switch (mode == 5 ? 1 : padding)
        {
            case 2:
            case 4:
            case 5:
                count = blockSize - rest;
                break;
            case 3:
                count = rest == 0 ? 0 : blockSize - rest;
                break;
            default:
                if (rest != 0)
                    throw new Exception("Length must be a multiple of InputBlockSize.");
                count = 0;
                break;
        }
        byte[] data = new byte[length + count];
        System.arraycopy(input, offset, data, 0, length);
        if (padding == 2 && mode != 5)
        {
            for (int i = length; i < data.length; i++)
                data[i] = (byte) count;
        }
        else if (padding == 5 && mode != 5)
        {
            byte[] random = new byte[count];
            new SecureRandom().nextBytes(random);
            System.arraycopy(random, 0, data, length, count);
        }
        if ((padding == 4 || padding == 5) && mode != 5)
            data[data.length - 1] = (byte) count;
        return data;
    }

    private void transform(byte[] input, int inOffset, int length, byte[] output, int outOffset) throws Exception
    {
        // the subclasses read and write block or buffer: keep both on the same array
        buffer = block;
        int end = inOffset + length;
        while (inOffset < end)
        {
            int count = Math.min(mode == 3 || mode == 4 ? feedbackSize : blockSize, end - inOffset);
            switch (mode)
            {
                case 2:
                    System.arraycopy(input, inOffset, block, 0, blockSize);
                    processBlock();
                    System.arraycopy(block, 0, output, outOffset, blockSize);
                    break;
                case 3:
                case 4:
                    System.arraycopy(register, 0, block, 0, blockSize);
                    processBlock();
                    for (int i = 0; i < count; i++)
                        output[outOffset + i] = (byte) (input[inOffset + i] ^ block[i]);
                    // the register takes the cipher text (CFB) or the key stream (OFB)
                    byte[] fed = mode == 4 ? output : block;
                    int fedOffset = mode == 4 ? outOffset : 0;
                    if (count == blockSize)
                        System.arraycopy(fed, fedOffset, register, 0, blockSize);
                    else if (feedbackSize == 1)
                    {
                        System.arraycopy(register, 1, register, 0, blockSize - 1);
                        register[blockSize - 1] = fed[fedOffset];
                    }
                    break;
                default:
                    for (int i = 0; i < blockSize; i++)
                        block[i] = (byte) (input[inOffset + i] ^ register[i]);
                    processBlock();
                    System.arraycopy(block, 0, register, 0, blockSize);
                    System.arraycopy(block, 0, output, outOffset, blockSize);
                    break;
            }
            inOffset += count;
            outOffset += count;
        }
    }

    // CTS (CBC-CS3): CBC up to the last two blocks, whose cipher blocks are swapped, the last one cut
    private byte[] encryptCts(byte[] input, int offset, int length) throws Exception
    {
        int rest = length % blockSize == 0 ? blockSize : length % blockSize;
        int count = length - blockSize - rest;
        byte[] output = new byte[length];
        transform(input, offset, count, output, 0);
        byte[] previous = new byte[blockSize];
        transform(input, offset + count, blockSize, previous, 0);
        byte[] last = new byte[blockSize];
        System.arraycopy(input, offset + count + blockSize, last, 0, rest);
        byte[] lastCipher = new byte[blockSize];
        transform(last, 0, blockSize, lastCipher, 0);
        System.arraycopy(lastCipher, 0, output, count, blockSize);
        System.arraycopy(previous, 0, output, count + blockSize, rest);
        return output;
    }
}
