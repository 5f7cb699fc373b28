package DortaVio;

/**
 * RC2-CBC parameters: SEQUENCE of the optional RC2 parameter version and the IV.
 */
class Rc2CbcParams extends AsnElement
{
    /** The RC2 parameter version (160 means 40 bit keys, 120 64 bit, 58 128 bit); -1 if absent. */
    int version = -1;
    byte[] iv = new byte[0];

    public Rc2CbcParams()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        version = -1;
        if (n.childCount() > 1)
        {
            version = n.child(0).getInt(0);
        }
        iv = n.getLast().getOctets();
    }

    @Override
    public void encode(AsnWriter w)
    {
        AsnWriter inner = new AsnWriter();
        if (version >= 0)
        {
            inner.writeInteger(version, 2);
        }
        inner.writeElement(iv, 4);
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
