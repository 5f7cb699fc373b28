package DortaVio;

/**
 * Triple DES (EDE): encrypts one 8-byte block with the first key schedule, decrypts it with the
 * second and encrypts it with the third (the first again for a two-key 3DES).
 */
final class DesEdeCore
{
    private DesEdeCore()
    {
    }

    /** Encrypts the block in place with the three DES key schedules. */
    static void process(byte[] block, int[] key1, int[] key2, int[] key3)
    {
        BlockCipherCore.encryptBlock(block, key1);
        BlockCipherCore.decryptBlock(block, key2);
        BlockCipherCore.encryptBlock(block, key3);
    }
}
