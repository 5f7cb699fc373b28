package DortaVio;

/**
 * PKCS#12 pkcs8ShroudedKeyBag (EncryptedPrivateKeyInfo): SEQUENCE of the encryption algorithm and the
 * encrypted private key.
 */
class ShroudedKeyBag extends AsnElement
{
    AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier();
    OctetString encryptedData = new OctetString();

    public ShroudedKeyBag()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        encryptionAlgorithm = load(new AlgorithmIdentifier(), n.child(0));
        encryptedData = load(new OctetString(), n.child(1));
    }

    @Override
    public void encode(AsnWriter w)
    {
        AsnWriter inner = new AsnWriter();
        encryptionAlgorithm.writeTo(inner);
        encryptedData.writeTo(inner);
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
