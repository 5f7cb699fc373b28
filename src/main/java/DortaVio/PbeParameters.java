package DortaVio;

/**
 * PKCS#12 PBE parameters: SEQUENCE of the salt and the iteration count.
 */
class PbeParameters extends AsnElement
{
    OctetString salt = new OctetString();
    IntegerField iterations = new IntegerField();

    public PbeParameters()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        salt = load(new OctetString(), n.child(0));
        iterations = load(new IntegerField(), n.child(1));
    }

    /** Parses complete encoded parameters. */
    public void decode(byte[] encoded)
    {
        readAll(encoded);
        syncState();
    }

    @Override
    public void encode(AsnWriter w)
    {
        AsnWriter inner = new AsnWriter();
        salt.writeTo(inner);
        iterations.writeTo(inner);
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
