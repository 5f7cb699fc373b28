package DortaVio;

/**
 * PKCS#7 ContentInfo: SEQUENCE of the content type and the [0] EXPLICIT content of that type.
 */
class ContentInfo extends AsnElement
{
    /** The content type. */
    ObjectIdField contentType = new ObjectIdField();
    /** The content. */
    ContentHolder content = new ContentHolder();

    public ContentInfo()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        contentType = load(new ObjectIdField(), n.child(0));
        content = new ContentHolder();
        if (n.childCount() > 1)
        {
            content.read(n.child(1), ContentHolder.forType(contentType.value));
        }
        else
        {
            content.setPresent(false);
        }
    }

    /** Parses a complete encoded ContentInfo. */
    public void decode(byte[] encoded)
    {
        readAll(encoded);
        syncState();
    }

    @Override
    public void encode(AsnWriter w)
    {
        AsnWriter inner = new AsnWriter();
        contentType.writeTo(inner);
        if (content != null && content.value != null && content.isPresent())
        {
            content.writeTo(inner);
        }
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
