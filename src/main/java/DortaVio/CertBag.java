package DortaVio;

/**
 * PKCS#12 CertBag: SEQUENCE of the certificate type and the [0] EXPLICIT certificate (an OCTET STRING).
 */
class CertBag extends AsnElement
{
    ObjectIdField certId = new ObjectIdField();
    ContentHolder certValue = new ContentHolder();

    public CertBag()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        certId = load(new ObjectIdField(), n.child(0));
        certValue = new ContentHolder();
        certValue.read(n.child(1), new EncodedOctets());
    }

    @Override
    public void encode(AsnWriter w)
    {
        AsnWriter inner = new AsnWriter();
        certId.writeTo(inner);
        certValue.writeTo(inner);
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
