package DortaVio;

/**
 * Helpers for ASN.1 values.
 */
class Asn1Util
{
    private Asn1Util()
    {
    }

    /** The text of the content of a string or time element (one character per byte). */
    public static String decodeValue(byte[] value)
    {
        try
        {
            return new String(value, "ISO-8859-1");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
