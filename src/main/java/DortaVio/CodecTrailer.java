package DortaVio;

/**
 * The last part of a {@link CompositeCodec2}: an element of any type, kept as read and written back.
 */
class CodecTrailer extends ByteSink
{
    public CodecTrailer()
    {
        super();
        setVerify(false);
    }

    /** A trailer holding the element encoded in the settings (none when they are empty). */
    public CodecTrailer(CodecSettings settings)
    {
        this();
        byte[] encoded = settings == null ? new byte[0] : settings.toByteArray();
        if (encoded.length > 0)
        {
            parseAll(encoded);
        }
    }
}
