package DortaVio;

/**
 * AlgorithmIdentifier: SEQUENCE of the algorithm OBJECT IDENTIFIER (identifier) and optional parameters;
 * algorithm.name is the common name of the algorithm.
 */
class AlgorithmInfo extends EncoderBase
{
    /** Common name of an algorithm. */
    static class Name
    {
        String name = "";
    }

    private static final String[][] NAMES = {
        {"1.2.840.113549.1.1.1", "RSA"}, {"1.2.840.10040.4.1", "DSA"}, {"1.2.840.10045.2.1", "ECDSA"},
        {"1.3.101.112", "Ed25519"}, {"1.3.101.113", "Ed448"}, {"1.2.840.113549.1.1.4", "md5RSA"},
        {"1.2.840.113549.1.1.5", "sha1RSA"}, {"1.2.840.113549.1.1.11", "sha256RSA"},
        {"1.2.840.113549.1.1.12", "sha384RSA"}, {"1.2.840.113549.1.1.13", "sha512RSA"},
        {"1.2.840.113549.1.1.10", "RSASSA-PSS"}, {"1.2.840.10040.4.3", "sha1DSA"},
        {"1.2.840.10045.4.1", "sha1ECDSA"}, {"1.2.840.10045.4.3.2", "sha256ECDSA"},
        {"1.2.840.10045.4.3.3", "sha384ECDSA"}, {"1.2.840.10045.4.3.4", "sha512ECDSA"}};

    HeaderCodec identifier = new HeaderCodec();
    Name algorithm = new Name();
    /** The parameters, of any type; null if absent. */
    AsnParser parameters = null;

    public AlgorithmInfo()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decodeBody()
    {
        AsnWriter n = new AsnWriter(AsnWriter.encodeElement(tagByte, content));
        n.decode();
        identifier = AsnElement.load(new HeaderCodec(), n.child(0));
        algorithm = new Name();
        algorithm.name = identifier.oid;
        for (int i = 0; i < NAMES.length; i++)
        {
            if (NAMES[i][0].equals(identifier.oid))
            {
                algorithm.name = NAMES[i][1];
            }
        }
        parameters = null;
        if (n.childCount() > 1)
        {
            parameters = new AsnParser();
            parameters.setVerifyTag(false);
            parameters.readAll(n.child(1).getEncoded());
            parameters.adoptTag();
        }
    }

    /** Parses the element at offset. */
    public int decode(byte[] data, int offset)
    {
        return parse(data, offset);
    }

    @Override
    public void encode(BinaryWriter2 w) throws WriteException
    {
        BinaryWriter2 inner = new BinaryWriter2();
        identifier.encode(inner);
        if (parameters != null)
        {
            parameters.writeTo(inner);
        }
        else if (!"1.3.101.112".equals(identifier.oid) && !"1.3.101.113".equals(identifier.oid))
        {
            inner.writeElement(new byte[0], 5);
        }
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
