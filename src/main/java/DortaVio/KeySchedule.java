package DortaVio;

/**
 * The DES key schedule of the triple DES transforms (see {@link BlockCipherCore}).
 */
final class KeySchedule
{
    private KeySchedule()
    {
    }

    /** Expands the 8 bytes of the key at the offset into the 32 words of the 16 round keys. */
    static void expand(byte[] key, int offset, int[] schedule)
    {
        BlockCipherCore.expandKey(key, offset, schedule);
    }
}
