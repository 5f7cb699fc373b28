package DortaVio;

/**
 * Base of the SEQUENCE codecs that write to a {@link PacketWriter} and read their fields in
 * decodeStages (ended with decodeTail). The tag is also named typeCode. A plain structure keeps
 * its content as read.
 */
class EncodedStructure extends AsnElement
{
    /** Tag of the element (same as tag). */
    int typeCode;
    private int syncedAlias;

    public EncodedStructure()
    {
        super();
        tag = 0x30;
        typeCode = 0x30;
        syncedAlias = 0x30;
    }

    /** Makes the tag aliases agree: the one changed last wins. */
    @Override
    void syncTag()
    {
        if (typeCode != syncedAlias) tag = typeCode;
        super.syncTag();
        syncedAlias = tag;
        typeCode = tag;
    }

    /** The last writing name of AsnElement goes on with the PacketWriter name. */
    @Override
    public void writeTo(DerBuffer w) throws CipherStateException
    {
        PacketWriter t = new PacketWriter();
        try
        {
            writeTo(t);
        }
        catch (EncodingException e)
        {
            throw new AsnException(e, 446, "Error encoding.");
        }
        w.write(t.toByteArray());
    }

    /** Writes the encoded element; a plain structure writes its content as read. */
    public void writeTo(PacketWriter w) throws EncodingException
    {
        syncTag();
        if (data != null && data != content) content = data;
        w.writeElement(content, expectedTag);
    }

    @Override
    protected int decodeContent(byte[] data, int offset)
    {
        return decodeStages(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int decodeStages(byte[] data, int offset)
    {
        return super.decodeContent(data, offset);
    }

    /** Ends the content: skips the end of contents of an indefinite length and marks the element parsed. */
    protected int decodeTail(byte[] data, int offset)
    {
        return finishParse(data, offset);
    }
}
