package DortaVio;

/**
 * The DES key schedule and the encryption of one block with it (see {@link BlockCipherCore}).
 */
final class DesKeySchedule
{
    private DesKeySchedule()
    {
    }

    /** Expands the 8 bytes of the key at the offset into the 32 words of the 16 round keys. */
    static void expand(byte[] key, int offset, int[] schedule)
    {
        BlockCipherCore.expandKey(key, offset, schedule);
    }

    /** Encrypts the 8-byte block in place. */
    static void processBlock(byte[] block, int[] schedule)
    {
        BlockCipherCore.encryptBlock(block, schedule);
    }
}
