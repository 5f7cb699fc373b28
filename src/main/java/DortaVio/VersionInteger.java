package DortaVio;

/**
 * Version INTEGER heading a structure (as of an RSAPrivateKey).
 */
class VersionInteger extends ValueWriterBase
{
    public VersionInteger()
    {
        super();
    }
}
