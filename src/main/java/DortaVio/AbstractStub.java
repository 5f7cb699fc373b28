package DortaVio;

/**
 * ASN.1 element of any type: keeps the tag and content it reads and writes them back.
 */
class AbstractStub extends EncoderBase
{
    public AbstractStub()
    {
        super();
        setVerifyTag(false);
    }

    @Override
    protected void decodeBody()
    {
        adoptTag();
    }
}
