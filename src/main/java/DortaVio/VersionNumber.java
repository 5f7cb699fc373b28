package DortaVio;

/**
 * ASN.1 INTEGER version number of a structure.
 */
class VersionNumber extends BaseHandler
{
    /** The version. */
    int value;

    public VersionNumber()
    {
        super();
        tag = 2;
    }

    @Override
    protected void finishDecode()
    {
        value = content.length == 0 ? 0 : new java.math.BigInteger(content).intValue();
    }

    @Override
    public void writeTo(Encoder w) throws CipherException
    {
        w.writeInteger(value, tag);
    }
}
