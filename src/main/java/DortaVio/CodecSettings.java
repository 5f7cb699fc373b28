package DortaVio;

/**
 * The DER encoding that the trailer of a {@link CompositeCodec2} starts from (see {@link CodecTrailer}).
 */
class CodecSettings extends DataWriter
{
    public CodecSettings()
    {
        super();
    }
}
