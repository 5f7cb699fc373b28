package DortaVio;

/**
 * CMS SignerInfo (a SEQUENCE), kept as read and written back.
 */
class SignerInfo extends AsnElement
{
    public SignerInfo()
    {
        super();
        tag = 0x30;
    }
}
