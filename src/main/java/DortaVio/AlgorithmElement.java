package DortaVio;

/**
 * ASN.1 AlgorithmIdentifier of a signature.
 */
class AlgorithmElement extends AlgorithmIdentifier
{
    public AlgorithmElement()
    {
        super();
    }
}
