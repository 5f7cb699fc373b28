package DortaVio;

/**
 * The first field of a {@link SeqBlock}: an element of any type, kept as read and written back.
 */
class FirstPartCodec extends AbstractStub
{
    public FirstPartCodec()
    {
        super();
    }
}
