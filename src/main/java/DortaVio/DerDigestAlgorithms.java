package DortaVio;

/**
 * The second field of a {@link DerSequence}: the signature AlgorithmIdentifier SEQUENCE, kept as
 * its raw content and written back.
 */
class DerDigestAlgorithms extends ByteSink
{
    public DerDigestAlgorithms()
    {
        super();
        tag = 0x30;
    }
}
