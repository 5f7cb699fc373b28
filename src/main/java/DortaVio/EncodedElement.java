package DortaVio;

/**
 * ASN.1 element codec (X.690): decode reads the identifier and length octets and then calls parse, which
 * reads the content (sequence codecs override it to read their fields and end with decodeEnd); complete is
 * set once the element is read. The data may come in pieces: decode returns the offset up to which it read.
 */
class EncodedElement
{
    /** Tag of the element. */
    int tag = 5;
    /** True once the element is read. */
    boolean complete = false;
    /** The content octets. */
    byte[] content = new byte[0];
    /** Reads the identifier and length octets. */
    private final AsnParser header = new AsnParser();

    public EncodedElement()
    {
    }

    /** Reads the element at offset; returns the offset after what was read. */
    public int decode(byte[] data, int offset)
    {
        if (complete)
        {
            return offset;
        }
        if (!header.headerRead)
        {
            offset = header.readHeader(data, offset);
            if (!header.headerRead)
            {
                return offset;
            }
            if ((header.tagByte & ~0x20) != (tag & ~0x20))
            {
                throw new CipherStateException(222, "ASN type mismatch. Expected: " + tag + " Found: "
                        + header.tagByte);
            }
            if (!header.indefinite && header.contentLength == 0)
            {
                content = new byte[0];
                complete = true;
                return offset;
            }
        }
        return parse(data, offset);
    }

    /** Reads the content at offset: a primitive element keeps the content octets once they are all there. */
    protected int parse(byte[] data, int offset)
    {
        if (header.indefinite)
        {
            int end = AsnWriter.indefiniteEnd(data, offset);
            if (end < 0)
            {
                return offset;
            }
            content = StringUtils.copyRange(data, offset, end - offset);
            return decodeEnd(data, end);
        }
        if (offset + header.contentLength > data.length)
        {
            return offset;
        }
        content = StringUtils.copyRange(data, offset, header.contentLength);
        complete = true;
        return offset + header.contentLength;
    }

    /** Ends the content: skips the end-of-contents octets of an indefinite length and marks the element read. */
    protected int decodeEnd(byte[] data, int offset)
    {
        if (header.indefinite)
        {
            if (offset + 1 >= data.length)
            {
                return offset;
            }
            if (data[offset] != 0 || data[offset + 1] != 0)
            {
                throw new CipherStateException(446, "Error decoding.");
            }
            offset += 2;
        }
        complete = true;
        return offset;
    }

    /** Writes the element: its content under its tag. */
    public void serialize(EncodeBuffer dest) throws CipherStateException
    {
        dest.writeElement(content, tag);
    }
}
