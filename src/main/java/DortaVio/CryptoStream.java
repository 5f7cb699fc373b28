package DortaVio;

/**
 * Base of the encrypted data packets. Reading: fillInput decrypts the next part of the data into
 * buffer (bufferPosition to bufferLength is what is left to consume). Writing: the plain data is
 * gathered in buffer (bufferLength octets); flushPending and finishOutput transform it and hand it
 * to writeOutput, which appends it to the output set by setSource; readPlain gives the encrypted
 * body. Without a streaming input the data is the loaded body (getStaticData).
 */
public abstract class CryptoStream extends StreamingPacket
{
    /** Size of the data buffer. */
    protected static final int BUFFER_SIZE = 0x20000;

    /** Decrypted data (reading) or plain data waiting to be encrypted (writing). */
    protected byte[] buffer = new byte[BUFFER_SIZE + 64];

    protected int bufferLength;

    protected int bufferPosition;

    /** Text built by toString (subclasses append to it after calling super.toString()). */
    protected Info info = new Info();

    private ByteArrayBuffer output;

    private int outputLength;

    public CryptoStream()
    {
    }

    /** Gets the encryption mode. */
    public abstract int getMode();

    /** Reads input and decrypts it into the buffer. */
    protected abstract void fillInput() throws CipherException;

    /** Transforms the buffered whole blocks and writes them out. */
    protected abstract void flushPending() throws CipherException;

    /** Transforms the rest of the buffer and writes it out. */
    protected abstract void finishOutput() throws CipherException;

    /** Appends the encrypted body to data. */
    protected abstract void readPlain(ByteArrayBuffer data) throws CipherException;

    /** Clears the output and starts writing. */
    protected abstract void reset() throws CipherException;

    /**
     * Sets the buffer that writeOutput appends to, and the length of the data written to it;
     * -1 when the length is not known until the data ends (dynamic).
     */
    protected void setSource(ByteArrayBuffer output, int length)
    {
        this.output = output;
        this.outputLength = length;
    }

    /** Whether the data is being written with a length not known in advance. */
    protected boolean isDynamic()
    {
        return output != null && outputLength < 0;
    }

    /** Appends the first length octets of data to the output. */
    protected void writeOutput(byte[] data, int length) throws CipherException
    {
        if (output == null)
        {
            throw new CipherException(ByteFormatter.ERROR_BAD_PACKET, "No output is set for the packet data.");
        }
        output.append(data, length);
        markModified();
    }

    /** The data held in the loaded body: the whole body. */
    protected byte[] getStaticData() throws CipherException
    {
        return getBody();
    }

    protected int getStaticLength() throws CipherException
    {
        return getBodyLength();
    }

    /** The body written: the encrypted data given by readPlain. */
    @Override
    protected void encodeBody(ByteBuilder stream) throws CipherException
    {
        ByteArrayBuffer data = new ByteArrayBuffer();
        readPlain(data);
        stream.append(data.getBytes(), data.length());
    }

    @Override
    public String toString()
    {
        info.clear();
        info.append(super.toString());
        return info.build();
    }

    /** A text being built. */
    public static class Info
    {
        private final StringBuilder text = new StringBuilder();

        public void clear()
        {
            text.setLength(0);
        }

        public void append(String value)
        {
            text.append(value);
        }

        public void append(int value)
        {
            text.append(value);
        }

        public String build()
        {
            return text.toString();
        }
    }
}
