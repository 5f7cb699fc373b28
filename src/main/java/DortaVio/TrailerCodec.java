package DortaVio;

/**
 * OCTET STRING element of a {@link FieldCodec} sequence (as the extnValue of an X.509 Extension); the
 * content bytes are the octets.
 */
class TrailerCodec extends FieldCodec
{
    public TrailerCodec()
    {
        super();
        width = 4;
    }
}
