package DortaVio;

/**
 * DigestAlgorithmIdentifier (an AlgorithmIdentifier SEQUENCE), kept as read and written back.
 */
class DigestAlgorithmIdentifier extends EncodableElement
{
    public DigestAlgorithmIdentifier()
    {
        super();
        tag = 0x30;
    }
}
