package DortaVio;

/**
 * The last field of a {@link DerSequence}: the signature BIT STRING, kept as its raw content
 * (the unused-bits byte first) and written back.
 */
class DerPayload extends ByteSink
{
    public DerPayload()
    {
        super();
        tag = 0x03;
    }
}
