package DortaVio;

/**
 * PKCS#12 SafeBag: SEQUENCE of the bag type, the [0] EXPLICIT bag value and an optional SET of attributes.
 */
class SafeBag extends AsnElement
{
    ObjectIdField bagId = new ObjectIdField();
    ContentHolder bagValue = new ContentHolder();
    /** SET OF BagAttribute. */
    SetOfAttributes bagAttributes = new SetOfAttributes();

    public SafeBag()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        bagId = load(new ObjectIdField(), n.child(0));
        bagValue = new ContentHolder();
        bagValue.read(n.child(1), ContentHolder.forType(bagId.value));
        bagAttributes = new SetOfAttributes();
        if (n.childCount() > 2)
        {
            load(bagAttributes, n.child(2));
        }
    }

    @Override
    public void encode(AsnWriter w)
    {
        AsnWriter inner = new AsnWriter();
        bagId.writeTo(inner);
        bagValue.writeTo(inner);
        if (bagAttributes.size() > 0)
        {
            bagAttributes.writeTo(inner);
        }
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
