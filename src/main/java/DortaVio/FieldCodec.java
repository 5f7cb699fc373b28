package DortaVio;

/**
 * ASN.1 element codec (X.690 DER): width is the tag of the element, present is set once it is parsed, and
 * enabled tells whether an optional element is there. decode parses the header and then calls read, which
 * reads the content (sequence codecs override it to read their fields and end with readTrailer); write
 * writes the element.
 */
class FieldCodec extends AsnParser
{
    /** Tag of the element. */
    int width;
    /** True once the element is parsed. */
    boolean present;
    /** False for an optional element that is absent. */
    private boolean enabled = true;

    public FieldCodec()
    {
        super();
        width = expectedTag;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /** Parses the element at pos (header and content); returns the offset after what was read. */
    public int decode(byte[] data, int pos)
    {
        expectedTag = width;
        int r = parse(data, pos);
        present = done;
        return r;
    }

    @Override
    protected int readContent(byte[] data, int pos)
    {
        int r = read(data, pos);
        present = done;
        return r;
    }

    /** Reads the content at pos: a primitive element keeps the content bytes once they are all there. */
    protected int read(byte[] data, int pos)
    {
        return super.readContent(data, pos);
    }

    /** Ends the content of a constructed element (the end of contents of an indefinite length) and marks it parsed. */
    protected int readTrailer(byte[] data, int pos)
    {
        int r = skipEndOfContents(data, pos);
        present = done;
        return r;
    }

    /** The tag byte at pos, or -1 past the end. */
    protected int readFlagValue(byte[] data, int pos)
    {
        return pos < data.length ? unsignedByte(data, pos) : -1;
    }

    /** Writes the element: its content under its tag. */
    public void write(BitWriter out) throws CipherStateException
    {
        out.writeElement(content, width);
    }

    @Override
    public void writeTo(AsnWriter w) throws AsnException
    {
        BitWriter out = new BitWriter();
        write(out);
        w.write(out.toBytes());
    }
}
