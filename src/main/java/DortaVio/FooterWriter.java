package DortaVio;

/**
 * A field of a {@link ChainedDecoder}: an element of any type, kept as read and written back.
 */
class FooterWriter extends BaseSequence
{
    public FooterWriter()
    {
        super();
        setOptional(false);
    }
}
