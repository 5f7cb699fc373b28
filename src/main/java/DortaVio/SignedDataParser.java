package DortaVio;

/**
 * Content parser of a CMS ContentInfo of type signedData.
 */
class SignedDataParser extends SignedData
{
    /** The key of the owner (not needed to read signed data). */
    PrivateKeySource keySource;

    public SignedDataParser(PrivateKeySource keySource)
    {
        super();
        this.keySource = keySource;
    }
}
