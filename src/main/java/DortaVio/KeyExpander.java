package DortaVio;

/**
 * The AES key schedule (16-byte blocks).
 */
final class KeyExpander
{
    private KeyExpander()
    {
    }

    /**
     * Expands the key (16, 24 or 32 bytes) into the encryption round keys (up to 60 words) and the same
     * words for the inverse cipher; returns the number of rounds.
     */
    static int expandKey(byte[] key, int[] encryptKeys, int[] decryptKeys) throws CryptoException2
    {
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32))
            throw new CryptoException2("The key must be 16, 24 or 32 bytes long.");
        return BlockCipherCore2.expandKey(key, 16, encryptKeys, decryptKeys);
    }
}
