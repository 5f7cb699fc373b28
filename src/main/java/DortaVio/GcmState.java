package DortaVio;

/**
 * The state of one GCM (NIST SP 800-38D) operation that {@link GcmCore} works on: the AES round keys,
 * the hash subkey, the counter blocks, the GHASH value and the lengths.
 */
class GcmState
{
    /** AES encryption round keys (see KeyExpander) and the number of rounds. */
    int[] keyWords;
    int rounds;
    /** 0 reset, 1 IV and additional data set, 2 text in progress, 3 tag computed. */
    int mode;
    /** The tag last computed. */
    byte[] tag;

    /** The hash subkey H = E(K, 0^128), as two big-endian halves. */
    long hHigh;
    long hLow;
    /** The pre-counter block J0 and the current counter block. */
    final byte[] j0 = new byte[16];
    final byte[] counterBlock = new byte[16];
    /** The GHASH value, as two big-endian halves. */
    long xHigh;
    long xLow;
    /** Bytes not yet hashed (less than a block). */
    final byte[] hashBlock = new byte[16];
    int hashCount;
    /** Key stream of the current counter block and the bytes of it used. */
    final byte[] keyStream = new byte[16];
    int keyStreamUsed = 16;

    long aadLength;
    long textLength;
}
