package DortaVio;

/**
 * The keyEncryptionAlgorithm of a CMS KeyTransRecipientInfo: the AlgorithmIdentifier SEQUENCE, kept as
 * read and written back.
 */
class SectionChecksum extends EncodedElement
{
    public SectionChecksum()
    {
        super();
        tag = 0x30;
    }
}
