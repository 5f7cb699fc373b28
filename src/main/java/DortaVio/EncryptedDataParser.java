package DortaVio;

/**
 * Content parser of a CMS ContentInfo of type encryptedData.
 */
class EncryptedDataParser extends EncryptedData
{
    public EncryptedDataParser()
    {
        super();
    }
}
