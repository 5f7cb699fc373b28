package DortaVio;

import java.util.Vector;

/**
 * ASN.1 SET OF: reads its elements (a) with the element type that subclasses create (createElement()) and writes
 * them back (encodeInto(Encoder)); c is the tag.
 */
class SetOfBase extends BaseHandler
{
    /** The elements. */
    Vector<AsnParser> a = new Vector<AsnParser>();
    /** The tag. */
    int c = 0x31;

    public SetOfBase()
    {
        super();
        tag = 0x31;
    }

    /** Creates an element of the set; subclasses return their element type. */
    protected EncodableElement createElement()
    {
        EncodableElement any = new EncodableElement();
        any.setVerifyTag(false);
        return any;
    }

    @Override
    public int parse(byte[] data, int offset)
    {
        setTag(c);
        return super.parse(data, offset);
    }

    @Override
    protected int parseNext(byte[] data, int offset)
    {
        int end = indefinite ? data.length : offset + contentLength;
        if (end > data.length)
        {
            return offset;
        }
        Vector<AsnParser> read = new Vector<AsnParser>();
        int p = offset;
        while (p < end)
        {
            if (indefinite && p + 1 < end && data[p] == 0 && data[p + 1] == 0)
            {
                break;
            }
            AsnParser item = createElement();
            int next = item.parse(data, p);
            if (!item.done)
            {
                if (indefinite)
                {
                    return offset;
                }
                throw new CipherException(446, "Error decoding.");
            }
            read.add(item);
            p = next;
        }
        if (indefinite && p + 1 >= end)
        {
            return offset;
        }
        a.clear();
        a.addAll(read);
        return finishParse(data, p);
    }

    /** Writes the set. */
    public void encodeInto(Encoder enc) throws CipherException
    {
        Encoder vals = new Encoder();
        for (int i = 0; i < a.size(); i++)
        {
            a.get(i).writeTo(vals);
        }
        vals.wrap(c);
        enc.write(vals.toByteArray());
    }

    @Override
    public void writeTo(Encoder enc) throws CipherException
    {
        encodeInto(enc);
    }
}
