package DortaVio;

/**
 * Explicitly tagged content ([0] EXPLICIT ANY DEFINED BY a content type): value is the inner element,
 * whose type follows the content type.
 */
class ContentHolder extends AsnElement
{
    /** The inner element. */
    AsnParser value = null;

    public ContentHolder()
    {
        super();
        tag = 0xA0;
    }

    /** A new element for content of the given PKCS#7 content type or PKCS#12 bag type. */
    static AsnParser forType(String oid)
    {
        if (oid.equals("1.2.840.113549.1.7.1"))
        {
            return new OctetString();
        }
        if (oid.equals("1.2.840.113549.1.7.2"))
        {
            return new SignedData();
        }
        if (oid.equals("1.2.840.113549.1.7.6"))
        {
            return new EncryptedData();
        }
        if (oid.equals("1.2.840.113549.1.12.10.1.1"))
        {
            return new PrivateKeyInfo();
        }
        if (oid.equals("1.2.840.113549.1.12.10.1.2"))
        {
            return new ShroudedKeyBag();
        }
        if (oid.equals("1.2.840.113549.1.12.10.1.3"))
        {
            return new CertBag();
        }
        AsnParser any = new AsnParser();
        any.setVerifyTag(false);
        return any;
    }

    /** Reads the inner element of the given type from the decoded [0] node. */
    void read(AsnWriter node, AsnParser element)
    {
        value = element;
        element.readAll(node.child(0).getEncoded());
        if (!element.verifyTag)
        {
            element.adoptTag();
        }
        setPresent(true);
    }

    @Override
    public void encode(AsnWriter w)
    {
        AsnWriter inner = new AsnWriter();
        if (value != null)
        {
            value.writeTo(inner);
        }
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
