package DortaVio;

/**
 * Explicitly tagged field: a context tag around one inner element whose type the owner chooses.
 */
class TaggedField extends BaseHandler
{
    /** The inner element. */
    AsnParser inner = null;

    public TaggedField(int tag)
    {
        super();
        this.tag = tag;
    }

    /** Parses the tagged field with the given inner element. */
    public int decode(byte[] data, int offset, AsnParser element)
    {
        if (inner == null)
        {
            inner = element;
        }
        return parse(data, offset);
    }

    @Override
    protected int parseNext(byte[] data, int offset)
    {
        if (inner == null)
        {
            return super.parseNext(data, offset);
        }
        int p = inner.parse(data, offset);
        if (!inner.done)
        {
            return p;
        }
        return finishParse(data, p);
    }

    @Override
    public void writeTo(Encoder w) throws CipherException
    {
        if (inner == null)
        {
            w.writeElement(content, tag);
            return;
        }
        Encoder e = new Encoder();
        inner.writeTo(e);
        e.wrap(tag);
        w.write(e.toByteArray());
    }
}
