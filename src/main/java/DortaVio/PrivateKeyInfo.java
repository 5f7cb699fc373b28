package DortaVio;

/**
 * PKCS#8 PrivateKeyInfo / OneAsymmetricKey: SEQUENCE of version, algorithm, the private key octets,
 * optional [0] attributes and optional [1] public key (kept as its encoding in publicKey).
 */
class PrivateKeyInfo extends AsnElement
{
    IntegerField version = new IntegerField();
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    OctetString privateKey = new OctetString();
    /** The encoded [0] attributes, or null. */
    byte[] attributes = null;
    /** The encoded [1] public key element, or null. */
    byte[] publicKey = null;

    public PrivateKeyInfo()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        version = load(new IntegerField(), n.child(0));
        algorithm = load(new AlgorithmIdentifier(), n.child(1));
        privateKey = load(new OctetString(), n.child(2));
        attributes = null;
        publicKey = null;
        for (int i = 3; i < n.childCount(); i++)
        {
            AsnWriter c = n.child(i);
            if ((c.getTag() & 0x1f) == 0)
            {
                attributes = c.getEncoded();
            }
            else if ((c.getTag() & 0x1f) == 1)
            {
                publicKey = c.getEncoded();
            }
        }
    }

    /** Parses a complete encoded key. */
    public void decode(byte[] encoded)
    {
        readAll(encoded);
        syncState();
    }

    @Override
    public void encode(AsnWriter w)
    {
        AsnWriter inner = new AsnWriter();
        version.writeTo(inner);
        algorithm.writeTo(inner);
        privateKey.writeTo(inner);
        inner.write(attributes);
        inner.write(publicKey);
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }

    /** The DER encoding of the key. */
    public byte[] encode()
    {
        AsnWriter w = new AsnWriter();
        encode(w);
        return w.toByteArray();
    }
}
