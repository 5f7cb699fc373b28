package DortaVio;

/**
 * PKCS#7 EncryptedData: SEQUENCE of version and EncryptedContentInfo (content type, encryption algorithm,
 * [0] IMPLICIT encrypted content).
 */
class EncryptedData extends AsnElement
{
    /** EncryptedContentInfo. */
    static class EncryptedContentInfo
    {
        ObjectIdField contentType = new ObjectIdField();
        AlgorithmIdentifier encryptionAlgorithm = new AlgorithmIdentifier();
        OctetString encryptedContent = new OctetString(0x80);
    }

    IntegerField version = new IntegerField();
    EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();

    public EncryptedData()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        version = load(new IntegerField(), n.child(0));
        AsnWriter eci = n.child(1);
        encryptedContentInfo = new EncryptedContentInfo();
        encryptedContentInfo.contentType = load(new ObjectIdField(), eci.child(0));
        encryptedContentInfo.encryptionAlgorithm = load(new AlgorithmIdentifier(), eci.child(1));
        if (eci.childCount() > 2)
        {
            encryptedContentInfo.encryptedContent = load(new OctetString(0x80), eci.child(2));
        }
    }

    @Override
    public void encode(AsnWriter w)
    {
        AsnWriter eci = new AsnWriter();
        encryptedContentInfo.contentType.writeTo(eci);
        encryptedContentInfo.encryptionAlgorithm.writeTo(eci);
        encryptedContentInfo.encryptedContent.writeTo(eci);
        eci.wrap(0x30);
        AsnWriter inner = new AsnWriter();
        version.writeTo(inner);
        inner.write(eci.toByteArray());
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
