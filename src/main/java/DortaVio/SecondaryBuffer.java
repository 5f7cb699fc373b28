package DortaVio;

/**
 * The serial number INTEGER of an IssuerAndSerialNumber (the second field of {@link ChainedCoder}),
 * kept as its raw content bytes: a certificate serial number may be up to 20 bytes long.
 */
class SecondaryBuffer extends ByteSink
{
    public SecondaryBuffer()
    {
        this.tag = 2;
    }
}
