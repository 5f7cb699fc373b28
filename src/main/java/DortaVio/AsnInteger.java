package DortaVio;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER element of any size.
 */
class AsnInteger extends AsnElement
{
    /** The value. */
    BigInteger value = BigInteger.ZERO;

    public AsnInteger()
    {
        super();
        tag = 2;
    }

    @Override
    protected void decode()
    {
        value = data.length == 0 ? BigInteger.ZERO : new BigInteger(data);
    }

    @Override
    public void encode(AsnWriter out)
    {
        out.writeElement(value.toByteArray(), tag);
    }
}
