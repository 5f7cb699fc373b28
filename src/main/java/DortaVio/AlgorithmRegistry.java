package DortaVio;

/**
 * Object identifiers of the EdDSA algorithms (3 and 4: Ed25519, 5 and 6: Ed448).
 */
class AlgorithmRegistry
{
    private AlgorithmRegistry()
    {
    }

    /** The key algorithm OID of an EdDSA algorithm number. */
    public static String getIdentifier(int algorithm)
    {
        switch (algorithm)
        {
        case 3:
        case 4:
            return "1.3.101.112";
        case 5:
        case 6:
            return "1.3.101.113";
        default:
            throw new CipherException(280, "Invalid EdDSA algorithm.");
        }
    }
}
