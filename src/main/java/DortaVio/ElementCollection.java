package DortaVio;

/**
 * ASN.1 SET OF elements of any type (as the signer infos of a SignedData).
 */
class ElementCollection extends AttributeValueListBase
{
    public ElementCollection()
    {
        super();
        tag = 0x31;
    }

    @Override
    protected AsnParser createElement()
    {
        return new Element();
    }
}
