package DortaVio;

/**
 * Triple DES of one 8-byte block with three DES key schedules: forward is the EDE encryption,
 * inverse its decryption.
 */
final class BlockTransform
{
    private BlockTransform()
    {
    }

    /** Encrypts the block in place: encrypt with key1, decrypt with key2, encrypt with key3. */
    static void forward(byte[] block, int[] key1, int[] key2, int[] key3)
    {
        DesEdeCore.process(block, key1, key2, key3);
    }

    /** Decrypts the block in place: decrypt with key3, encrypt with key2, decrypt with key1. */
    static void inverse(byte[] block, int[] key1, int[] key2, int[] key3)
    {
        BlockCipherCore.decryptBlock(block, key3);
        BlockCipherCore.encryptBlock(block, key2);
        BlockCipherCore.decryptBlock(block, key1);
    }
}
