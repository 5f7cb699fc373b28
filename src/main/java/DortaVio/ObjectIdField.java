package DortaVio;

/**
 * ASN.1 OBJECT IDENTIFIER element; the identifier in dotted form is in oid (and value).
 */
class ObjectIdField extends BaseHandler
{
    /** The object identifier in dotted form. */
    String oid = "";
    /** The object identifier in dotted form (same as oid). */
    String value = "";
    private String synced = "";

    public ObjectIdField()
    {
        super();
        tag = 6;
    }

    /** Makes oid and value agree: the one changed last wins. */
    private String current()
    {
        String v = !oid.equals(synced) ? oid : value;
        oid = value = synced = v;
        return v;
    }

    @Override
    protected void finishDecode()
    {
        String v = AsnWriter.decodeOid(content);
        oid = value = synced = v;
    }

    @Override
    public void writeTo(Encoder w) throws CipherException
    {
        w.writeElement(AsnWriter.encodeOid(current()), tag);
    }

    /** Writes the element. */
    public void encode(BinaryWriter2 w)
    {
        writeTo((AsnWriter) w);
    }
}
