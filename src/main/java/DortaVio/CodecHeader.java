package DortaVio;

/**
 * The first part of a {@link CompositeCodec2}: an element of any type, kept as read and written back.
 */
class CodecHeader extends ByteSink
{
    public CodecHeader()
    {
        super();
        setVerify(false);
    }
}
