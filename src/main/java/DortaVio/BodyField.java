package DortaVio;

/**
 * ASN.1 element of any type within a sequence: keeps the tag and content it reads and writes them back.
 */
class BodyField extends BaseHandler
{
    public BodyField()
    {
        super();
        setVerifyTag(false);
    }

    @Override
    protected void finishDecode()
    {
        adoptTag();
    }
}
