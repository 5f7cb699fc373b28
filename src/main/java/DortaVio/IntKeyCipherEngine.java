package DortaVio;

/**
 * The AES cipher (Rijndael with 16-byte blocks): the key schedule and the encryption of one block.
 */
final class IntKeyCipherEngine
{
    private IntKeyCipherEngine()
    {
    }

    /** Expands a 16, 24 or 32-byte key into the round keys (60 words at most); returns the number of rounds. */
    static int expandKey(byte[] key, int[] encryptKeys, int[] decryptKeys)
    {
        return BlockCipherCore2.expandKey(key, 16, encryptKeys, decryptKeys);
    }

    /** Encrypts one 16-byte block in place. */
    static void encryptBlock(byte[] block, int[] roundKeys, int rounds)
    {
        BlockCipherCore2.process(block, roundKeys, rounds, 16);
    }
}
