package DortaVio;

/**
 * Base of the OpenPGP packets whose data can be read from the input as it is consumed (literal,
 * compressed and encrypted data). The packet reader loads only the header fields of the body
 * (getFixedHeaderLength octets) and leaves the input at the data: setRemaining gives the octets of
 * data left in the current length, setPartial tells whether partial body lengths follow
 * (RFC 4880, 4.2.2.4). readInput then reads the data across the partial lengths.
 */
public class StreamingPacket extends SessionKeyPacket
{
    private ByteSource input;

    /** Octets of data left before the next length header; negative: up to the end of the input. */
    private int remaining;

    /** Whether the current length is a partial body length, so that another length follows. */
    private boolean partial;

    public StreamingPacket()
    {
    }

    /** Sets the packet tag. */
    protected void setFormat(int tag)
    {
        setTag(tag);
    }

    @Override
    public boolean isStreaming()
    {
        return true;
    }

    /** Number of octets of the header fields at the start of the body; the base has none. */
    public int getFixedHeaderLength()
    {
        return 0;
    }

    /** Sets the input positioned at the data of the packet. */
    public void setInput(ByteSource input)
    {
        this.input = input;
    }

    public void setPartial(boolean partial)
    {
        this.partial = partial;
    }

    public void setRemaining(int remaining)
    {
        this.remaining = remaining;
    }

    /** Whether the data is read from the input (rather than held in the loaded body). */
    protected boolean isChunked()
    {
        return input != null;
    }

    /**
     * Octets of data left in the current length; 0 when the data ends. A finished partial length
     * is followed by reading the next length header. Unknown (-1) for an indeterminate length.
     */
    protected int getDataLength() throws CipherException
    {
        while (remaining == 0 && partial)
        {
            readNextLength();
        }
        return remaining;
    }

    /** Whether data is left to read from the input. */
    protected boolean hasMoreInput() throws CipherException
    {
        return input != null && getDataLength() != 0;
    }

    /**
     * Reads up to len octets of data from the input into buf; returns the number read, or -1 when
     * no data is left.
     */
    protected int readInput(byte[] buf, int len) throws CipherException
    {
        if (input == null)
        {
            return -1;
        }
        int total = 0;
        while (total < len)
        {
            int left = getDataLength();
            if (left == 0)
            {
                break;
            }
            int count = left < 0 ? len - total : Math.min(len - total, left);
            int n = input.read(buf, total, count);
            if (n <= 0)
            {
                if (left < 0)
                {
                    remaining = 0;
                    break;
                }
                throw new CipherException(ByteFormatter.ERROR_BAD_PACKET, ByteFormatter.getErrorMessage(ByteFormatter.ERROR_BAD_PACKET));
            }
            total += n;
            if (left > 0)
            {
                remaining -= n;
            }
        }
        return total == 0 && len > 0 ? -1 : total;
    }

    /** Reads the next new format length header from the input. */
    private void readNextLength() throws CipherException
    {
        byte[] header = new byte[5];
        header[0] = nextOctet();
        int count = decodeLength(header, true, true);
        for (int i = 0; i < count; i++)
        {
            header[i + 1] = nextOctet();
        }
        remaining = decodeLength(header, true, false);
        partial = isPartialLength(header[0]);
    }

    private byte nextOctet() throws CipherException
    {
        int b = input.readByte();
        if (b < 0)
        {
            throw new CipherException(ByteFormatter.ERROR_BAD_PACKET, ByteFormatter.getErrorMessage(ByteFormatter.ERROR_BAD_PACKET));
        }
        return (byte) b;
    }
}
