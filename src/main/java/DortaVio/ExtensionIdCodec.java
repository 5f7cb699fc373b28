package DortaVio;

/**
 * OBJECT IDENTIFIER element heading a {@link FieldCodec} sequence (as the extnID of an X.509 Extension).
 */
class ExtensionIdCodec extends FieldCodec
{
    /** The object identifier in dotted form. */
    String oid = "";

    public ExtensionIdCodec()
    {
        super();
        width = 6;
    }

    @Override
    protected void onComplete()
    {
        oid = AsnWriter.decodeOid(content);
    }

    @Override
    public void write(BitWriter out) throws CipherStateException
    {
        out.writeElement(AsnWriter.encodeOid(oid), width);
    }
}
