package DortaVio;

/**
 * ASN.1 OBJECT IDENTIFIER element, as the algorithm of an AlgorithmIdentifier.
 */
class AsnObjectIdentifier extends ObjectIdField
{
    public AsnObjectIdentifier()
    {
        super();
    }
}
