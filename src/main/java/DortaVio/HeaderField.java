package DortaVio;

/**
 * The OBJECT IDENTIFIER heading a two-field SEQUENCE ({@link ChainedDecoder2}, an algorithm and its
 * parameters), kept as its raw content and written back.
 */
class HeaderField extends ByteSink
{
    public HeaderField()
    {
        super();
        tag = 6;
    }
}
