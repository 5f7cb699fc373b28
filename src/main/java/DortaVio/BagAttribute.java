package DortaVio;

import java.util.Vector;

/**
 * PKCS#12 bag attribute: SEQUENCE of the attribute type and a SET of values of any type.
 */
class BagAttribute extends AsnElement
{
    ObjectIdField type = new ObjectIdField();
    /** The values; each keeps its tag (expectedTag) and content. */
    Vector<AsnParser> values = new Vector<AsnParser>();

    public BagAttribute()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        type = load(new ObjectIdField(), n.child(0));
        values = new Vector<AsnParser>();
        AsnWriter set = n.child(1);
        for (int i = 0; i < set.childCount(); i++)
        {
            AsnParser any = new AsnParser();
            any.setVerifyTag(false);
            any.readAll(set.child(i).getEncoded());
            any.adoptTag();
            values.add(any);
        }
    }

    @Override
    public void encode(AsnWriter w)
    {
        AsnWriter set = new AsnWriter();
        for (int i = 0; i < values.size(); i++)
        {
            values.get(i).writeTo(set);
        }
        set.wrap(0x31);
        AsnWriter inner = new AsnWriter();
        type.writeTo(inner);
        inner.write(set.toByteArray());
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
