package DortaVio;

/**
 * Explicitly tagged field: a context tag around one inner element whose type the owner chooses (next).
 */
class ExplicitTaggedField extends EncoderBase
{
    /** The inner element. */
    AsnParser next = null;
    /** True once the field is parsed. */
    boolean decoded;

    public ExplicitTaggedField(int tag)
    {
        super();
        this.tag = tag;
    }

    /** Parses the tagged field with the given inner element. */
    public int readWith(byte[] data, int offset, AsnParser element)
    {
        if (next == null)
        {
            next = element;
        }
        int r = parse(data, offset);
        decoded = done;
        return r;
    }

    @Override
    protected int decodeFrom(byte[] data, int offset)
    {
        if (next == null)
        {
            return super.decodeFrom(data, offset);
        }
        int p = next.parse(data, offset);
        if (!next.done)
        {
            return p;
        }
        return finishParse(data, p);
    }

    @Override
    public void encode(BinaryWriter2 w) throws WriteException
    {
        if (next == null)
        {
            w.writeElement(content, tag);
            return;
        }
        BinaryWriter2 e = new BinaryWriter2();
        next.writeTo(e);
        e.wrap(tag);
        w.write(e.toByteArray());
    }

    public boolean isPresent()
    {
        return getIgnoreLength();
    }

    public void setPresent(boolean present)
    {
        setIgnoreLength(present);
    }
}
