package DortaVio;

/**
 * ASN.1 BIT STRING value closing a signed sequence (the signature).
 */
class AsnValueField extends AsnBitString
{
    public AsnValueField()
    {
        super();
    }
}
