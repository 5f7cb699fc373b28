package DortaVio;

import java.math.BigInteger;

/**
 * The version INTEGER heading a CMS KeyTransRecipientInfo (RFC 5652, 6.2.1): 0 when the recipient is named by
 * issuer and serial number, 2 when it is named by subject key identifier; variant is its value.
 */
class SectionHeader extends EncodedElement
{
    /** The version. */
    int variant = 0;

    public SectionHeader()
    {
        super();
        tag = 2;
    }

    @Override
    protected int parse(byte[] data, int offset)
    {
        int r = super.parse(data, offset);
        if (complete)
        {
            variant = content.length == 0 ? 0 : new BigInteger(content).intValue();
        }
        return r;
    }

    @Override
    public void serialize(EncodeBuffer dest) throws CipherStateException
    {
        dest.writeElement(BigInteger.valueOf(variant).toByteArray(), tag);
    }
}
