package DortaVio;

/**
 * ASN.1 DER buffer that string elements write into (see {@link AsnWriter}).
 */
class FieldWriter extends AsnWriter
{
    public FieldWriter()
    {
        super();
    }

    /** UTF-8 bytes of the text. */
    static byte[] utf8(String text)
    {
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Appends a string element with the given tag holding the text in UTF-8. */
    public void write(String text, int tag)
    {
        writeElement(utf8(text), tag);
    }
}
