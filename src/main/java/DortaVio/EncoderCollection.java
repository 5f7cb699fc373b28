package DortaVio;

import java.util.Vector;

/**
 * ASN.1 SEQUENCE OF / SET OF: reads its elements with the element type that subclasses create, and
 * writes them back in order.
 */
class EncoderCollection extends EncoderBase
{
    /** The elements. */
    Vector<AsnParser> elements = new Vector<AsnParser>();

    public EncoderCollection()
    {
        super();
        tag = 0x30;
    }

    /** Creates an element of the list; subclasses return their element type. */
    protected EncoderBase newElement()
    {
        EncoderBase any = new EncoderBase();
        any.setVerifyTag(false);
        return any;
    }

    @Override
    protected int decodeFrom(byte[] data, int offset)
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
            AsnParser item = newElement();
            int next = item.parse(data, p);
            if (!item.done)
            {
                if (indefinite)
                {
                    return offset;
                }
                throw new WriteException(446, "Error decoding.");
            }
            read.add(item);
            p = next;
        }
        if (indefinite && p + 1 >= end)
        {
            return offset;
        }
        elements.clear();
        elements.addAll(read);
        return finishParse(data, p);
    }

    @Override
    public void encode(BinaryWriter2 w) throws WriteException
    {
        BinaryWriter2 list = new BinaryWriter2();
        for (int i = 0; i < elements.size(); i++)
        {
            elements.get(i).writeTo(list);
        }
        list.wrap(tag);
        w.write(list.toByteArray());
    }
}
