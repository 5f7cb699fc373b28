package DortaVio;

/**
 * A field of a {@link ChainedDecoder}: an element of any type, kept as read and written back.
 */
class HeaderWriter extends BaseSequence
{
    public HeaderWriter()
    {
        super();
        setOptional(false);
    }
}
