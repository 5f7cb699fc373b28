package DortaVio;

import java.math.BigInteger;

/**
 * PKCS#1 RSAPublicKey: SEQUENCE of the modulus and the public exponent.
 */
class RsaPublicKeyValue extends EncoderBase
{
    BigInteger modulus = BigInteger.ZERO;
    BigInteger publicExponent = BigInteger.ZERO;

    public RsaPublicKeyValue()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decodeBody()
    {
        AsnWriter n = new AsnWriter(AsnWriter.encodeElement(tagByte, content));
        n.decode();
        modulus = new BigInteger(n.child(0).contentBytes());
        publicExponent = new BigInteger(n.child(1).contentBytes());
    }

    @Override
    public void encode(BinaryWriter2 w) throws WriteException
    {
        BinaryWriter2 inner = new BinaryWriter2();
        inner.writeElement(modulus.toByteArray(), 2);
        inner.writeElement(publicExponent.toByteArray(), 2);
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
