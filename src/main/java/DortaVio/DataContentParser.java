package DortaVio;

/**
 * Content parser of a CMS ContentInfo of type data (an OCTET STRING).
 */
class DataContentParser extends OctetString
{
    /** The key of the owner (not needed to read data). */
    PrivateKeySource keySource;

    public DataContentParser(PrivateKeySource keySource)
    {
        super();
        this.keySource = keySource;
    }
}
