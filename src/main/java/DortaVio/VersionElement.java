package DortaVio;

/**
 * ASN.1 INTEGER version of a structure.
 */
class VersionElement extends VersionNumber
{
    public VersionElement()
    {
        super();
    }
}
