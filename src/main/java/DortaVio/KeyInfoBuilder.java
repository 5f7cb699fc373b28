package DortaVio;

/**
 * SubjectPublicKeyInfo encoding of a public key: the algorithm (without parameters) and the key bits.
 */
class KeyInfoBuilder
{
    /** The key algorithm OID. */
    public String algorithm = "";
    public byte[] publicKey;

    public KeyInfoBuilder()
    {
    }

    /** The DER encoding. */
    public byte[] encode()
    {
        AsnWriter alg = new AsnWriter();
        alg.writeElement(AsnWriter.encodeOid(algorithm), 0x06);
        alg.wrap(0x30);
        byte[] bits = new byte[publicKey.length + 1];
        System.arraycopy(publicKey, 0, bits, 1, publicKey.length);
        AsnWriter w = new AsnWriter();
        w.write(alg.toByteArray());
        w.writeElement(bits, 0x03);
        w.wrap(0x30);
        return w.toByteArray();
    }
}
