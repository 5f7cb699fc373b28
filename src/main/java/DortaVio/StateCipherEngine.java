package DortaVio;

/**
 * The CAST-128 cipher for the transforms that encrypt: the key schedule and the encryption of one
 * 8-byte block (see {@link KeyedCipherCore}).
 */
final class StateCipherEngine
{
    private StateCipherEngine()
    {
    }

    /**
     * Expands the key into the 16 masking keys and the 16 rotation keys; returns the number of rounds.
     */
    static int expandKey(byte[] key, int[] maskingKeys, byte[] rotationKeys)
    {
        return KeyedCipherCore.expandKey(key, maskingKeys, rotationKeys);
    }

    /** Encrypts the 8-byte block in place. */
    static void transformBlock(byte[] block, int[] maskingKeys, byte[] rotationKeys, int rounds)
    {
        KeyedCipherCore.encryptBlock(block, maskingKeys, rotationKeys, rounds);
    }
}
