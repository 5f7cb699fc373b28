package DortaVio;

/**
 * The fourth field of a {@link SeqBlock}: an element of any type, kept as read and written back.
 */
class FourthPartCodec extends AbstractStub
{
    public FourthPartCodec()
    {
        super();
    }
}
