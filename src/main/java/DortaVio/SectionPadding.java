package DortaVio;

/**
 * The encryptedKey of a CMS KeyTransRecipientInfo (OCTET STRING): the content octets are the content
 * encryption key encrypted for the recipient.
 */
class SectionPadding extends EncodedElement
{
    public SectionPadding()
    {
        super();
        tag = 4;
    }
}
