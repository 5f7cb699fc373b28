package DortaVio;

/**
 * Object identifiers of the EdDSA algorithms (see {@link AlgorithmRegistry}).
 */
class AlgorithmIds
{
    private AlgorithmIds()
    {
    }

    /** The key algorithm OID of an EdDSA algorithm number. */
    public static String oidFor(int algorithm)
    {
        return AlgorithmRegistry.getIdentifier(algorithm);
    }
}
