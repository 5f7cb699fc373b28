package DortaVio;

/**
 * The [1] IMPLICIT SET OF CertificateList (CRLs) of a PKCS#7 SignedData ({@link ConditionalPacket}); optional.
 * The CRLs are kept as read and written back.
 */
class TaggedSet extends TaggedList
{
    public TaggedSet()
    {
        super();
        tag = 0xA1;
    }

    @Override
    protected AsnParser createElement()
    {
        return new Element();
    }
}
