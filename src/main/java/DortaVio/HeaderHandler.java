package DortaVio;

/**
 * ASN.1 OBJECT IDENTIFIER element heading a sequence (as the algorithm of an AlgorithmIdentifier).
 */
class HeaderHandler extends ObjectIdField
{
    public HeaderHandler()
    {
        super();
    }
}
