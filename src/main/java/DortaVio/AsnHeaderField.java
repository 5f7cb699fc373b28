package DortaVio;

/**
 * ASN.1 element of any type heading a sequence: keeps the tag and content it reads and writes them back.
 */
class AsnHeaderField extends AsnElement
{
    public AsnHeaderField()
    {
        super();
        setVerifyTag(false);
    }

    @Override
    protected void decode()
    {
        adoptTag();
    }
}
