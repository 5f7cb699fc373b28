package DortaVio;

/**
 * PKCS#8 encoding (OneAsymmetricKey) of an EdDSA private key: version, algorithm, the key as a
 * CurvePrivateKey OCTET STRING and the optional [1] public key.
 */
class EdDsaKeyInfo
{
    /** The key algorithm OID. */
    public String algorithm = "";
    public byte[] privateKey;
    public byte[] publicKey;

    public EdDsaKeyInfo()
    {
    }

    /** The DER encoding. */
    public byte[] encode()
    {
        boolean withPublic = publicKey != null && publicKey.length > 0;
        AsnWriter alg = new AsnWriter();
        alg.writeElement(AsnWriter.encodeOid(algorithm), 0x06);
        alg.wrap(0x30);
        AsnWriter w = new AsnWriter();
        w.writeInteger(withPublic ? 1 : 0, 0x02);
        w.write(alg.toByteArray());
        w.writeElement(AsnWriter.encodeElement(0x04, privateKey), 0x04);
        if (withPublic)
        {
            byte[] bits = new byte[publicKey.length + 1];
            System.arraycopy(publicKey, 0, bits, 1, publicKey.length);
            w.writeElement(bits, 0x81);
        }
        w.wrap(0x30);
        return w.toByteArray();
    }
}
