/*
 * Compresses data through the provider and sends the compressed bytes to the output sink, XOR-ing
 * each byte with the key stream first whenever one is set. Input goes to the provider in chunks,
 * and each fillBuffer call drains up to 4096 compressed bytes into the sink through writeBuffer.
 * finish flushes in mid-stream, while close ends the compressed stream.
 */
package DortaVio;

import java.io.IOException;

/**
 * Keeps data for the deflater stream
 */
class CipherSettings2
{
    protected KeyStream keyStream = null;
    private byte[] buffer = null;
    protected KeyProvider provider = null;
    /**
     * Reference to the output sink
     */
    protected OutputSink output = null;

    public CipherSettings2(OutputSink output, KeyProvider deflater)
    {
        this.output = output;
        buffer = new byte[4096];
        provider = deflater;
    }

    public CipherSettings2(OutputSink output)
    {
        this(output, new DefaultDeflater());
    }

    public void setLevel(int level)
    {
        // Only a DefaultDeflater provider takes a level; for any other provider the call does
        // nothing.
        if (provider instanceof DefaultDeflater)
        {
            ((DefaultDeflater) provider).setLevel(level);
        }
    }

    private int fillBuffer() throws IOException
    {
        int size = provider.deflate(buffer, 0, buffer.length);
        writeBuffer(buffer, size);
        return size;
    }

    /**
     * Encrypts the first offset bytes of b in place, so the caller's array is changed before it is
     * written.
     */
    public void writeBuffer(byte[] b, int offset) throws IOException
    {
        if (keyStream != null)
        {
            for (int i = 0; i < offset; i++)
            {
                // The key byte is drawn before update sees the plaintext byte, and b[i] is
                // overwritten only after update has read it.
                byte val = (byte) (b[i] ^ keyStream.nextKeyByte());
                keyStream.update(b[i]);
                b[i] = val;
            }
        }
        if (offset > 0)
        {
            output.write(b, 0, offset);
        }
    }

    /**
     * Feeds at most 1000 bytes at a time and drains output until the provider asks for more; a
     * drain that yields nothing while input is still pending fails.
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        while (len > 0)
        {
            int length = len < 1000 ? len : 1000;
            provider.setInput(b, off, length);

            while (!provider.needsInput())
            {
                if (fillBuffer() <= 0 && !provider.needsInput())
                {
                    throw new IOException("Failed to deflate input.");
                }
            }
            off += length;
            len -= length;
        }
    }

    public void finish() throws IOException
    {
        provider.flush();

        while (!provider.isFlushed())
        {
            fillBuffer();
        }
        output.commit();
    }

    /**
     * After finish, drains until the provider reports finished, then writes what readRemaining
     * returns before committing.
     */
    public void close() throws IOException
    {
        provider.finish();
        while (!provider.finished())
        {
            int i = fillBuffer();
            if (i <= 0 && !provider.finished())
            {
                throw new WriteException(199, "Unable to deflate all input.");
            }
        }
        int offs = provider.readRemaining(buffer, 0, buffer.length);
        writeBuffer(buffer, offs);
        output.commit();
    }

    public void flush() throws IOException
    {
        output.flush();
    }

    /**
     * Little-endian: writeInt(0x01020304) writes 04, 03, 02, 01, and writeLong writes its low int
     * first.
     */
    protected void writeShort(int i) throws IOException
    {
        output.write((byte) i);
        output.write((byte) (i >> 8));
    }

    protected void writeInt(int i) throws IOException
    {
        writeShort(i);
        writeShort(i >> 16);
    }

    protected void writeLong(long l) throws IOException
    {
        writeInt((int) l);
        writeInt((int) (l >> 32));
    }
}
