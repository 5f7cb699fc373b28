package DortaVio;

/**
 * The first field of a {@link DerSequence}: the to-be-signed SEQUENCE of a certificate, kept as
 * its raw content and written back.
 */
class DerVersion extends ByteSink
{
    public DerVersion()
    {
        super();
        tag = 0x30;
    }
}
