package DortaVio;

/**
 * Text of an ASN.1 string or time element (UTF8String, PrintableString, IA5String, BMPString, UTCTime ...).
 */
class DerText
{
    private String text = "";

    public DerText()
    {
    }

    public DerText(String text)
    {
        this.text = text;
    }

    /** Decodes the text of a DER encoded string or time element. */
    public void decode(byte[] der)
    {
        AsnWriter n = new AsnWriter(der);
        n.decode();
        text = toText(n.getTag(), n.contentBytes());
    }

    /** The text of string content with the given tag. */
    static String toText(int tag, byte[] value)
    {
        try
        {
            switch (tag & 0x1f)
            {
            case 0x1e:
                return new String(value, "UTF-16BE");
            case 0x1c:
                return new String(value, "UTF-32BE");
            case 0x14:
            case 0x17:
            case 0x18:
                return new String(value, "ISO-8859-1");
            default:
                return new String(value, "UTF-8");
            }
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public String getText()
    {
        return text;
    }
}
