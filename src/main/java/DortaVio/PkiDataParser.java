package DortaVio;

/**
 * Content parser of a CMS ContentInfo of type id-cct-PKIData (CMC): the PKIData SEQUENCE, kept as read.
 */
class PkiDataParser extends AsnElement
{
    /** The key of the owner. */
    PrivateKeySource keySource;

    public PkiDataParser(PrivateKeySource keySource)
    {
        super();
        tag = 0x30;
        this.keySource = keySource;
    }
}
