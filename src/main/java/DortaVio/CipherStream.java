/*
 * Reads and writes a block-ciphered stream that starts with a random header of blockSize + 2
 * bytes, whose last two bytes repeat the two before them. readHeader and writeHeader each build
 * the cipher with a zero IV to handle the header. They then rebuild it with an IV taken from the
 * header's ciphertext starting at offset 2. fillInput, flushPending and finishOutput pass data
 * through that second cipher. The cipher and blockSize fields are set only by readHeader or
 * writeHeader, so one of them has to run before any data method.
 */
package DortaVio;

public class CipherStream extends CryptoStream
{
    // Header bytes; when reading, also the input read past the header.
    private ByteArrayBuffer headerBuffer = new ByteArrayBuffer();

    // Input bytes waiting to be decrypted.
    private ByteArrayBuffer cipherBuffer = new ByteArrayBuffer();

    // Encrypted header and chunks produced by writeHeader and processChunk.
    private ByteArrayBuffer plainBuffer = new ByteArrayBuffer();

    /**
     * Replaced twice per header call: first by the zero-IV cipher for the header, then by the
     * cipher with the derived IV that all later data goes through.
     */
    private CipherTransform cipher;

    /**
     * Cipher block size in bytes. Whole-block counts in fillInput and flushPending are rounded
     * down to a multiple of it, so it must be set before they divide by it.
     */
    private int blockSize;

    public CipherStream()
    {
        setFormat(9);
    }

    /**
     * Gets the encryption mode.
     *
     * @return Encryption mode.
     */
    @Override
    public int getMode()
    {
        return 0;
    }

    public void readHeader(byte[] key, int keyOffset, int keyLen) throws CipherException
    {
        try
        {
            PgpCipher oc = CryptoUtils.createCipherFactory(keyLen);
            CryptoUtils.setCipherMode(oc, 4);
            CryptoUtils.setPaddingMode(oc, 1);
            blockSize = CryptoUtils.getBlockSizeBits(oc)/8;
            cipher = oc.createDecryptor(key, new byte[blockSize]);

            // For blockSize 16, hdrLen is 18 (one block plus the two check bytes) and readLen is
            // 32, so up to two full blocks are decrypted for the check.
            int hdrLen = blockSize + 2;
            int readLen = blockSize * 2;
            byte[] buf = new byte[readLen];
            int len = 0;

            // Chunked input is pulled from the stream. Otherwise the first bytes are copied from
            // the static data already held in memory.
            if(isChunked())
                len = CryptoUtils.min(readLen, readInput(buf, readLen));
            else
            {
                len = CryptoUtils.min(readLen, getStaticLength());
                CryptoUtils.copy(getStaticData(), 0, buf, 0, len);
            }

            // Fewer than hdrLen bytes cannot hold the check bytes, so the stream is rejected
            // before any decryption.
            if(len < hdrLen)
                throw new CipherException(130, "Not enough data.");

            ByteArrayBuffer outbuf = new ByteArrayBuffer();

            byte[] outtmp = new byte[len];
            cipher.transformBlock(buf, 0, len, outtmp, 0);

            outbuf.setBytes(outtmp);

            // The last two header bytes repeat the two before them;
            // a mismatch means the key is wrong.
            if(outbuf.byteAt(hdrLen - 3) != outbuf.byteAt(hdrLen - 1) ||
               outbuf.byteAt(hdrLen - 4) != outbuf.byteAt(hdrLen - 2))
                throw new CipherException(130, "The key is invalid.");

            // Restart decryption with the ciphertext from offset 2 as the IV.
            byte[] iv = ByteArrays.subarray(buf, 2, blockSize);
            // Takes the same ciphertext slice that writeHeader takes from its encrypted header, so
            // the reader and the writer derive the same IV.
            cipher = oc.createDecryptor(key, iv);

            // Keeps everything that was read, then drops the hdrLen header bytes, so only input
            // read past the header remains.
            headerBuffer.setBytes(buf, len);
            headerBuffer.discard(hdrLen);

            // In chunked mode the bytes read past the header are queued for decryption.
            if (isChunked())
            {
                cipherBuffer.append(headerBuffer);
                headerBuffer.clear();
            }
        } catch(Exception e)
        {
            // The two CipherExceptions thrown above are caught here as well, so every failure
            // leaves with code 130 and its standard message.
            throw new CipherException(e, 130 , CryptoUtils.getErrorMessage(130));
        }
    }

    public void readHeaderInto(byte[] key, int keyOffset, int keyLen, ByteArrayBuffer buffer) throws CipherException
    {
        try
        {
            readHeader(key, keyOffset, keyLen);

            // Decrypts the static data after the header in one final transform. With 100 bytes and
            // blockSize 16, this covers bytes 18 to 99, which is 82 bytes.
            buffer.setBytes(cipher.transformFinal(getStaticData(), blockSize + 2, getStaticLength() - blockSize - 2));
        } catch(Exception e)
        {
            throw new CipherException(e, 130, CryptoUtils.getErrorMessage(130));
        }
    }

    public void writeHeader(byte[] key, int keyOffset, int keyLen)
    {
        try
        {
            PgpCipher oc = CryptoUtils.createCipherFactory(keyLen);
            CryptoUtils.setCipherMode(oc, 4);
            CryptoUtils.setPaddingMode(oc, 1);
            blockSize = CryptoUtils.getBlockSizeBits(oc)/8;

            ByteArrayBuffer header = new ByteArrayBuffer();
            CryptoUtils.fillRandom(header, blockSize + 2);
            // Makes the last two random bytes copy the two before them, which is the pattern
            // readHeader checks. With 18 bytes, byte 17 copies byte 15 and byte 16 copies byte 14.
            header.setByteAt(header.length() - 1, header.byteAt(header.length() - 3));
            header.setByteAt(header.length() - 2, header.byteAt(header.length() - 4));
            headerBuffer.append(header);

            // Encrypt the header with a zero IV; its ciphertext from offset 2
            // is the IV for the data that follows.
            cipher = oc.createEncryptor(key, new byte[blockSize]);
            // The encrypted header becomes the start of plainBuffer, and processChunk appends the
            // encrypted data after it.
            plainBuffer.setBytes(cipher.transformFinal(headerBuffer.getBytes(), 0, headerBuffer.length()));

            byte[] newIv = ByteArrays.subarray(plainBuffer.getBytes(), 2, blockSize);
            // Everything encrypted after this point uses the IV derived from the header
            // ciphertext, mirroring what readHeader does on the reading side.
            cipher = oc.createEncryptor(key, newIv);
        } catch(Exception e)
        {
            throw new CipherException(e, 130, CryptoUtils.getErrorMessage(130));
        }
    }

    /**
     * Builds a full message in plainBuffer: a fresh random header, then the first n bytes of c
     * encrypted in one final transform.
     */
    public void processChunk(byte[] key, int keyOffset, int keyLen, byte[] c, int n)
    {
        try
        {
            writeHeader(key, keyOffset, keyLen);
            plainBuffer.append(cipher.transformFinal(c, 0, n));
        } catch(Exception e)
        {
            throw new CipherException(e, 130, CryptoUtils.getErrorMessage(130));
        }
    }

    /**
     * Reads input and decrypts it into the buffer.
     */
    @Override
    protected void fillInput() throws CipherException
    {
        // Decoded bytes are written from the start of buffer on every call, so earlier contents
        // count as consumed.
        bufferLength = bufferPosition = 0;

        byte[] buf = new byte[0x20000];
        // cfs marks the last input. It is set when no input remained before this read, or when the
        // data length is zero, and it chooses between a final transform and a partial one.
        int cfs = !hasMoreInput() ? 1 : 0;
        int len = readInput(buf, buf.length);

        if(cfs != 0 || (getDataLength() == 0))
            cfs = 1;

        if(len > 0)
            cipherBuffer.append(buf, len);

        if(cipherBuffer.length() > 0)
        {
            try
            {
                // Whole-block part of the pending input. With blockSize 16 and 40 pending bytes, n
                // is 32 and 8 bytes wait for a later call.
                int n = (cipherBuffer.length() / blockSize) * blockSize;
                ByteArrayBuffer outTmp = new ByteArrayBuffer();

                // The final transform takes every pending byte, including a partial block. It runs
                // only on the last input and only when n fits the 0x20000 buffer; bufferLength is
                // 0 here.
                if(cfs != 0 && n + bufferLength < 0x20000)
                {
                    outTmp.setBytes(cipher.transformFinal(cipherBuffer.getBytes(), 0, cipherBuffer.length()));
                    cipherBuffer.clear();
                    CryptoUtils.copy(outTmp.getBytes(), 0, buffer, bufferLength, outTmp.length());
                    bufferLength += outTmp.length();
                }
                else
                {
                    // Decrypts whole blocks into buffer and drops exactly those n bytes from
                    // cipherBuffer, keeping any partial block for the next call.
                    cipher.transformBlock(cipherBuffer.getBytes(), 0, n, buffer, bufferLength);
                    cipherBuffer.discard(n);
                    bufferLength += n;
                }
            }
            catch(Exception e)
            {
                throw new CipherException(e, 130, CryptoUtils.getErrorMessage(130));
            }
        }
    }

    /**
     * Transforms the buffered whole blocks and writes them out.
     */
    @Override
    protected void flushPending() throws CipherException
    {
        if(headerBuffer.length() > 0)
            headerBuffer.clear();

        // Only whole blocks are transformed. With blockSize 16 and 50 buffered bytes, 48 are
        // written and 2 stay behind.
        int n = (bufferLength / blockSize) * blockSize;

        if(n > 0)
        {
            byte[] out = new byte[n];

            try
            {
                cipher.transformBlock(buffer, 0, n, out, 0);
            } catch (Exception e) {
                // Failures on this output path use code 123, unlike the 130 used by the header and
                // input methods.
                throw new CipherException(e, 123, CryptoUtils.getErrorMessage(123));
            }

            writeOutput(out, n);
        }

        bufferLength -= n;
        // Moves the leftover partial block to offset 0, so later data is appended after it.
        CryptoUtils.copy(buffer, n, buffer, 0, bufferLength);
    }

    /**
     * Transforms the rest of the buffer and writes it out.
     */
    @Override
    protected void finishOutput() throws CipherException
    {
        ByteArrayBuffer outTmp = new ByteArrayBuffer();

        try
        {
            ByteArrayBuffer deca = new ByteArrayBuffer();

            if (bufferLength > 0)
                deca.append(buffer, bufferLength);

            // The final transform takes whatever partial block flushPending left, possibly none,
            // and its result is written even when the buffer was empty.
            outTmp.setBytes(cipher.transformFinal(deca.getBytes(), 0, deca.length()));
        }
        catch (Exception e)
        {
            throw new CipherException(e, 123, CryptoUtils.getErrorMessage(123));
        }

        writeOutput(outTmp.getBytes(), outTmp.length());
    }

    /**
     * Appends the buffered output to the given buffer.
     * @param data
     */
    @Override
    protected void readPlain(ByteArrayBuffer data) throws CipherException
    {
        // For a non-dynamic stream, an empty plainBuffer raises code 113. A dynamic stream may
        // append nothing.
        if(!isDynamic())
        {
            if(plainBuffer.length() <= 0)
                throw new CipherException(113, CryptoUtils.getErrorMessage(113));
        }
        data.append(plainBuffer.getBytes(), plainBuffer.length());
    }

    /**
     * Clears the output buffer and uses it as the source.
     */
    @Override
    protected void reset() throws CipherException
    {
        plainBuffer.clear();
        setSource(plainBuffer, -1);
    }

    /**
     * String representation of data.
     * @return String.
     */
    @Override
    public String toString()
    {
        super.toString();

        info.append("\r\n\tEncrypted Data: ");

        // Static data is shown as hex. A chunked stream shows a placeholder and its data length,
        // and a dynamic non-chunked stream shows the placeholder alone.
        if(!isChunked() && !isDynamic())
            CryptoUtils.appendHex(getStaticData(), getStaticLength(), info);
        else
        {
            info.append("[Dynamic Data]");

            if(isChunked())
            {
                info.append(", len = ");
                info.append(getDataLength());
            }
        }

        return info.build();
    }
}
