package DortaVio;

/**
 * ASN.1 element of any type within a sequence: keeps the tag and content it reads and writes them back.
 */
class LeadingField extends BaseHandler
{
    public LeadingField()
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
