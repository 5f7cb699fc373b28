package DortaVio;

/**
 * RSAES-OAEP-params: SEQUENCE of [0] hash algorithm (default SHA-1), [1] mask generation (default MGF1
 * with SHA-1) and [2] label source (default an empty pSpecified label).
 */
class RsaOaepParams extends AsnElement
{
    String hashAlgorithm = "1.3.14.3.2.26";
    String maskGenHashAlgorithm = "1.3.14.3.2.26";
    byte[] label = new byte[0];

    public RsaOaepParams()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        for (int i = 0; i < n.childCount(); i++)
        {
            AsnWriter f = n.child(i);
            switch (f.getTag())
            {
            case 0xA0:
                hashAlgorithm = f.child(0).getOid();
                break;
            case 0xA1:
                maskGenHashAlgorithm = f.child(0).getLast().getOid();
                break;
            case 0xA2:
                label = f.child(0).getOctets();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void encode(AsnWriter w)
    {
        AsnWriter inner = new AsnWriter();
        if (!hashAlgorithm.equals("1.3.14.3.2.26"))
        {
            AsnWriter h = new AsnWriter();
            h.writeElement(AsnWriter.encodeOid(hashAlgorithm), 6);
            h.wrap(0x30);
            h.wrap(0xA0);
            inner.write(h.toByteArray());
        }
        if (!maskGenHashAlgorithm.equals("1.3.14.3.2.26"))
        {
            AsnWriter mh = new AsnWriter();
            mh.writeElement(AsnWriter.encodeOid(maskGenHashAlgorithm), 6);
            mh.wrap(0x30);
            AsnWriter m = new AsnWriter();
            m.writeElement(AsnWriter.encodeOid("1.2.840.113549.1.1.8"), 6);
            m.write(mh.toByteArray());
            m.wrap(0x30);
            m.wrap(0xA1);
            inner.write(m.toByteArray());
        }
        if (label.length > 0)
        {
            AsnWriter p = new AsnWriter();
            p.writeElement(AsnWriter.encodeOid("1.2.840.113549.1.1.9"), 6);
            p.writeElement(label, 4);
            p.wrap(0x30);
            p.wrap(0xA2);
            inner.write(p.toByteArray());
        }
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
