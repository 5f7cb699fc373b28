package DortaVio;

/**
 * An encoded element of any type (as a certificate), kept as it is.
 */
class RawContent extends AsnElement
{
    public RawContent()
    {
        super();
        setVerifyTag(false);
    }

    @Override
    protected void decode()
    {
        adoptTag();
    }

    /** Sets the element from its encoding. */
    public void setBytes(byte[] encoded)
    {
        readAll(encoded);
        syncState();
    }
}
