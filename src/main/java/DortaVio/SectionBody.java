package DortaVio;

/**
 * The recipient identifier of a version 0 CMS KeyTransRecipientInfo: the IssuerAndSerialNumber SEQUENCE,
 * kept as read and written back.
 */
class SectionBody extends EncodedElement
{
    public SectionBody()
    {
        super();
        tag = 0x30;
    }
}
