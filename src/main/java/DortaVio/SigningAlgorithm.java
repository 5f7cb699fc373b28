package DortaVio;

/**
 * Mask generation AlgorithmIdentifier of RSA OAEP/PSS parameters: SEQUENCE of the mask generation
 * function (MGF1) and the AlgorithmIdentifier of its hash (default SHA-1).
 */
class SigningAlgorithm extends AsnElement
{
    /** The mask generation function. */
    ObjectIdField identifier = new ObjectIdField();
    /** The hash of the mask generation function. */
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();

    public SigningAlgorithm()
    {
        super();
        tag = 0x30;
        identifier.oid = "1.2.840.113549.1.1.8";
        algorithm.identifier.oid = "1.3.14.3.2.26";
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        identifier = load(new ObjectIdField(), n.child(0));
        algorithm = new AlgorithmIdentifier();
        if (n.childCount() > 1)
        {
            algorithm.decode(n.child(1).getEncoded());
        }
    }

    /** Parses a complete encoded mask generation AlgorithmIdentifier. */
    public void decode(byte[] encoded)
    {
        readAll(encoded);
        syncState();
    }

    @Override
    public void encode(AsnWriter w)
    {
        AsnWriter inner = new AsnWriter();
        identifier.writeTo(inner);
        algorithm.writeTo(inner);
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
