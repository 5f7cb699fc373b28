package DortaVio;

/**
 * The second part of a {@link CompositeCodec2}: an element of any type, kept as read and written back.
 */
class CodecBody extends ByteSink
{
    public CodecBody()
    {
        super();
        setVerify(false);
    }
}
