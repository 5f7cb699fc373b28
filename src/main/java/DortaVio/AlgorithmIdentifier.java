package DortaVio;

/**
 * ASN.1 AlgorithmIdentifier: SEQUENCE of the algorithm OBJECT IDENTIFIER and optional parameters of any type.
 */
class AlgorithmIdentifier extends AsnElement
{
    /** The algorithm. */
    ObjectIdField algorithm = new ObjectIdField();
    /** The algorithm (same element as algorithm). */
    ObjectIdField identifier = algorithm;
    /** The parameters, of any type; absent when not present. */
    AsnParser parameters = null;
    /** True if the parameters were absent (as for EdDSA); else missing parameters are written as NULL. */
    boolean noParameters = false;

    public AlgorithmIdentifier()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        algorithm = load(new ObjectIdField(), n.child(0));
        identifier = algorithm;
        parameters = null;
        noParameters = n.childCount() < 2;
        if (n.childCount() > 1)
        {
            AsnParser any = new AsnParser();
            any.setVerifyTag(false);
            any.readAll(n.child(1).getEncoded());
            any.adoptTag();
            parameters = any;
        }
    }

    /** Parses a complete encoded AlgorithmIdentifier. */
    public void decode(byte[] encoded)
    {
        readAll(encoded);
        syncState();
    }

    @Override
    public void encode(AsnWriter w)
    {
        if (identifier != algorithm)
        {
            algorithm = identifier;
        }
        AsnWriter inner = new AsnWriter();
        algorithm.writeTo(inner);
        if (parameters != null)
        {
            parameters.writeTo(inner);
        }
        else if (!noParameters)
        {
            inner.writeElement(new byte[0], 5);
        }
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
