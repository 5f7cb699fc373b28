package DortaVio;

/**
 * PKCS#12 PFX: SEQUENCE of version, the authenticated safe (a ContentInfo) and optional MAC data.
 */
class Pfx extends AsnElement
{
    IntegerField version = new IntegerField();
    ContentInfo authSafe = new ContentInfo();
    /** The MacData, kept as read; null if absent. */
    AsnParser macData = null;

    public Pfx()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        version = load(new IntegerField(), n.child(0));
        authSafe = load(new ContentInfo(), n.child(1));
        macData = null;
        if (n.childCount() > 2)
        {
            macData = new AsnParser();
            macData.setVerifyTag(false);
            macData.readAll(n.child(2).getEncoded());
            macData.adoptTag();
        }
    }

    /** Parses a complete encoded PFX. */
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
        authSafe.writeTo(inner);
        if (macData != null)
        {
            macData.writeTo(inner);
        }
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
