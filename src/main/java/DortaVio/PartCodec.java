package DortaVio;

/**
 * The OBJECT IDENTIFIER heading a {@link PairedBlock} (an algorithm and its parameters of any type),
 * kept as its raw content and written back.
 */
class PartCodec extends ByteSink
{
    public PartCodec()
    {
        super();
        tag = 6;
    }
}
