package DortaVio;

/**
 * DER buffer of the {@link FieldCodec} elements; adds the name they use to {@link AsnWriter}.
 */
class BitWriter extends AsnWriter
{
    public BitWriter()
    {
        super();
    }

    /** Wraps the buffer in an element with the given tag. */
    public void writeWidth(int tag)
    {
        wrap(tag);
    }
}
