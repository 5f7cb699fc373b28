package DortaVio;

/**
 * The third field of a {@link SeqBlock}: an element of any type, kept as read and written back.
 */
class ThirdPartCodec extends AbstractStub
{
    public ThirdPartCodec()
    {
        super();
    }
}
