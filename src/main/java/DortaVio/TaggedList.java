package DortaVio;

/**
 * The [0] IMPLICIT SET OF Certificate of a PKCS#7 SignedData ({@link ConditionalPacket}); optional.
 */
class TaggedList extends AttributeValueListBase
{
    public TaggedList()
    {
        super();
        tag = 0xA0;
    }

    @Override
    protected AsnParser createElement()
    {
        return new CertificateStructure();
    }

    public void setTag(int t)
    {
        syncTag();
        tag = t;
        syncTag();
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
