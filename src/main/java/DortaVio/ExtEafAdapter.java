package DortaVio;

/**
 * Version INTEGER heading a structure (as of an RSAPrivateKey).
 */
class ExtEafAdapter extends ValueWriterBase
{
    public ExtEafAdapter()
    {
        super();
    }
}
