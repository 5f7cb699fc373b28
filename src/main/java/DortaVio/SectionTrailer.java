package DortaVio;

/**
 * The recipient identifier of a version 2 CMS KeyTransRecipientInfo: the subject key identifier
 * ([0] IMPLICIT OCTET STRING); the content octets are the identifier.
 */
class SectionTrailer extends EncodedElement
{
    public SectionTrailer()
    {
        super();
        tag = 0x80;
    }
}
