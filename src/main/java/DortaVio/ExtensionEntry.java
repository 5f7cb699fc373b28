package DortaVio;

/**
 * X.509 Extension: SEQUENCE of extnID, critical BOOLEAN DEFAULT FALSE and extnValue OCTET STRING.
 */
class ExtensionEntry extends Asn1OptionalFlagSequence
{
    public ExtensionEntry()
    {
        super();
    }

    /** Writes the extension. */
    public void encode(AsnWriter w)
    {
        writeTo(w);
    }
}
