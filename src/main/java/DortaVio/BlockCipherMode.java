package DortaVio;

/**
 * A block cipher mode that transforms data block by block, using the buffer
 * and the register of the base class.
 *
 */
abstract class BlockCipherMode extends CipherBase2 {
    /** The block to transform in place (the buffer). */
    protected byte[] block;
    /** Set by the subclasses once the key is expanded and the transform is ready. */
    protected boolean keyed;
    protected boolean initialized;

    /**
     * Creates the mode from the key and the sizes, which are passed to the base class.
     */
    protected BlockCipherMode(byte[] key, int keyOffset, int keyLength, int inLength, int outLength) {
        super(key, keyOffset, keyLength, inLength, outLength);
    }


    /**
     * Transforms each whole block on its own, using the buffer.
     *
     * @throws Exception
     */
    @Override
    protected void processOfb(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception {
        // Each block is transformed on its own, with no register involved. inLength should be a
        // multiple of blockSize, because a short tail is still copied as a whole block.
        while (inLength > 0) {
            System.arraycopy(input, inOffset, buffer, 0, blockSize);
            inOffset += blockSize;

            nextBlock();
            System.arraycopy(buffer, 0, output, outOffset, blockSize);
            outOffset += blockSize;
            inLength -= blockSize;
        }
    }

    /**
     * Process a Cipher Block Chaining Mode (CBC) Decrypt block, using the buffer.
     *
     * @throws Exception
     */
    @Override
    protected void processCbcDecrypt(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception {
        while (inLength > 0) {
            System.arraycopy(input, inOffset, buffer, 0, blockSize);

            nextBlock();

            // Each decrypted byte is XORed with the previous ciphertext block. Only then does the
            // register take this block's ciphertext, read from input, so the chain still holds
            // when output shares the input array.
            for (int index = 0; index < blockSize; index++) {
                buffer[index] ^= register[index];
                register[index] = input[inOffset++];
            }
            System.arraycopy(buffer, 0, output, outOffset, blockSize);
            outOffset += blockSize;

            inLength -= blockSize;
        }
    }

    /**
     * XORs the input with the register, which is transformed again for every block.
     *
     * @throws Exception
     */
    @Override
    protected void processCfbEncrypt(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception {
        // The buffer starts from the saved register and carries the transformed state from block
        // to block.
        System.arraycopy(register, 0, buffer, 0, blockSize);

        while (inLength > 0) {
            nextBlock();

            // The last block may be partial: with inLength 20 and blockSize 16 the loop handles 16
            // bytes, then 4.
            int copyBlockSize = Math.min(inLength, blockSize);

            for (int index = 0; index < copyBlockSize; index++) {
                output[outOffset++] = (byte) (buffer[index] ^ input[inOffset++]);
                inLength--;
            }
        }
        // The whole buffer is saved back, so the next call continues from where this one stopped.
        System.arraycopy(buffer, 0, register, 0, blockSize);
    }

    /**
     * Encrypts byte by byte, shifting the transformed first byte into the register.
     *
     * @throws Exception
     */
    @Override
    protected void processCfb8Encrypt(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception {
        System.arraycopy(register, 0, buffer, 0, blockSize);

        // Holds the register as it was before the transform, so the one-byte shift below moves
        // untransformed bytes.
        byte[] orgBuf = new byte[blockSize];
        while (inLength > 0) {
            System.arraycopy(buffer, 0, orgBuf, 0, blockSize);
            nextBlock();
            output[outOffset++] = (byte) (buffer[0] ^ input[inOffset++]);
            inLength--;
            buffer[blockSize - 1] = buffer[0];
            // Shifts the register left by one byte; the last byte, set just above, is not
            // overwritten by this copy.
            System.arraycopy(orgBuf, 1, buffer, 0, blockSize - 1);
        }
        System.arraycopy(buffer, 0, register, 0, blockSize);
    }

    /**
     * Process a Cipher Feedback Mode (CFB8) Decrypt block, using the buffer.
     *
     * @throws Exception
     */
    @Override
    protected void processCfb8Decrypt(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception {
        System.arraycopy(register, 0, buffer, 0, blockSize);

        byte[] orgBuf = new byte[blockSize];
        while (inLength > 0) {
            byte input0;

            System.arraycopy(buffer, 0, orgBuf, 0, blockSize);
            nextBlock();
            // The ciphertext byte is read before the output write, so it survives when output
            // overlaps input.
            input0 = input[inOffset];
            output[outOffset++] = (byte) (buffer[0] ^ input[inOffset++]);
            inLength--;
            // The ciphertext byte is shifted in as the feedback for the next byte.
            buffer[blockSize - 1] = input0;
            System.arraycopy(orgBuf, 1, buffer, 0, blockSize - 1);
        }
        System.arraycopy(buffer, 0, register, 0, blockSize);
    }

    /**
     * Process a Cipher Feedback Mode (CFB) Decrypt block, using the buffer.
     *
     * @throws Exception
     */
    @Override
    protected void processCfbDecrypt(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception {
        System.arraycopy(register, 0, buffer, 0, blockSize);

        while (inLength > 0) {
            nextBlock();
            int copyBlockSize = Math.min(inLength, blockSize);
            for (int index = 0; index < copyBlockSize; index++) {
                byte bytein;
                // Keeps the ciphertext byte before output is written, in case output aliases
                // input.
                bytein = input[inOffset];
                output[outOffset++] = (byte) (buffer[index] ^ input[inOffset++]);
                // The ciphertext byte replaces the key stream byte and becomes feedback for the
                // next block.
                buffer[index] = bytein;
                inLength--;
            }
        }
        System.arraycopy(buffer, 0, register, 0, blockSize);
    }

    /**
     * Called to process a single block.
     *
     * @throws Exception
     */
    @Override
    protected void processBlock(byte[] input, int inOffset, int inLength, byte[] output, int outOffset) throws Exception {
        // Reallocates only when the size differs. The new array replaces the shared buffer, which
        // is why nextBlock reads buffer again.
        if (buffer == null || buffer.length != inLength) {
            buffer = new byte[inLength];
        }
        System.arraycopy(input, inOffset, buffer, 0, inLength);

        nextBlock();

        System.arraycopy(buffer, 0, output, outOffset, inLength);
    }

    /**
     * A Ciphertext Stealing override.
     *
     * @throws Exception If length must be longer than one input block.
     */
    @Override
    protected byte[] processCts(byte[] data, int offset, int length) throws Exception {
        // Sized for the whole blocks plus the ctsSize bytes kept in lastBlock.
        byte[] result = new byte[length + ctsSize];
        int fullBlocks = this.transformCount(data, offset, length, result, 0);

        // Ciphertext stealing needs more than one block in lastBlock, for example 20 bytes with
        // blockSize 16.
        if (ctsSize <= blockSize) {
            throw new Exception("CTS require the cipher text to be longer than one block.");
        }

        byte[] cbcRegister = new byte[blockSize];
        // processCbcDecrypt overwrites the register, so it is saved here and restored afterwards.
        System.arraycopy(this.register, 0, cbcRegister, 0, blockSize);
        // The bytes of lastBlock past its first block go into the register, and the rest is
        // zeroed. With blockSize 16 and ctsSize 20, that is 4 bytes and 12 zeros.
        System.arraycopy(lastBlock, blockSize, this.register, 0, ctsSize - blockSize);

        // initialize remaining bits.
        for (int index = ctsSize - blockSize; index < blockSize; index++) {
            register[index] = 0;
        }

        byte[] cbcBlock = new byte[blockSize];
        processCbcDecrypt(lastBlock, 0, blockSize, cbcBlock, 0);

        // restore the register
        System.arraycopy(cbcRegister, 0, this.register, 0, blockSize);

        byte[] lastEncryptBlock = new byte[blockSize];

        System.arraycopy(lastBlock, blockSize, lastEncryptBlock, 0, ctsSize - blockSize);
        // Rebuilds a full block: the 4 tail bytes, then the last 12 bytes (2*16-20) of cbcBlock.
        System.arraycopy(cbcBlock, ctsSize - blockSize, lastEncryptBlock, ctsSize - blockSize, 2 * blockSize - ctsSize);

        byte[] finalBlock = new byte[blockSize];
        processCbcDecrypt(lastEncryptBlock, 0, blockSize, finalBlock, 0);

        // For example, 32 bytes of whole blocks plus ctsSize 20 gives 52 bytes.
        byte[] final_result = new byte[fullBlocks + ctsSize];
        System.arraycopy(result, 0, final_result, 0, fullBlocks);
        System.arraycopy(finalBlock, 0, final_result, fullBlocks, finalBlock.length);
        System.arraycopy(cbcBlock, 0, final_result, fullBlocks + finalBlock.length, ctsSize - blockSize);

        return final_result;
    }

    /**
     * Processes the current state of the buffer: transforms it in place as block.
     *
     * @throws Exception
     */
    protected void nextBlock() throws Exception {
        // the modes may have replaced the buffer
        block = buffer;
        // block must point at the current buffer before the transform, since
        // processBlock(byte[]...) may have replaced it.
        processBlock();
    }

    /** Transforms the block in place. */
    protected abstract void processBlock() throws Exception;

    /**
     * Finalise the data block, with padding support.<br />
     *
     * @param data The input data to transform.
     * @param offset Where to offset the input array.
     * @param length How many bytes from input to transform.
     * @return The original input with all transformations (crypto and padding) applied to it.
     * @throws Exception If the data contain invalid padding.
     */
    @Override
    public byte[] doFinal(byte[] data, int offset, int length) throws Exception {
        // Rejects ranges past the end of data before any state changes.
        if (offset + length > data.length) {
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        }
        // passThrough skips both the mode and the padding and transforms the bytes as one block.
        if (this.passThrough) {
            byte[] retByteBlock = new byte[length];
            processBlock(data, offset, length, retByteBlock, 0);
            return retByteBlock;
        }
        // mode 5 is ciphertext stealing; modes 3 and 4 take any length and have no padding
        if (mode == 5) {
            return processCts(data, offset, length);
        } else if (mode != 4 && mode != 3 && length % blockSize != 0) {
            throw new Exception("Length must be a multiple of InputBlockSize.");
        } else {
            byte[] result = new byte[length];
            transform(data, offset, length, result, 0);

            // Padding only concerns the final block(s).
            if (mode != 4 && mode != 3) {
                // padCount stays 0 for padding values other than 2 to 5, so nothing is removed.
                int padCount = 0;
                switch (padding) {
                    case 2:
                    case 4:
                    case 5:
                        // get the length of the padding from the last byte.
                        padCount = result[result.length - 1] & 0xFF;
                        break;
                    case 3:
                        // count the trailing zero bytes.
                        while (result.length > padCount && result[result.length - (1 + padCount)] == 0) {
                            padCount++;
                        }
                        break;
                    default:
                        break;
                }
                // A pad length longer than the data can only come from a wrong key or corrupt
                // input.
                if (padCount > result.length) {
                    throw new PaddingException("Invalid padding. This may be an indication that the key is incorrect.");
                } else if (padCount > 0) {
                    // remove the padding.
                    byte[] output = new byte[result.length - padCount];
                    System.arraycopy(result, 0, output, 0, output.length);
                    result = output;
                }
            }
            return result;
        }
    }
}
