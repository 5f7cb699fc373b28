package DortaVio;

/**
 * A transform made by a cipher: data goes through update, and doFinal ends it.
 */
public interface Cipher2
{
    /**
     * Transforms the given bytes and returns the output that is ready.
     */
    byte[] update(byte[] input, int offset, int length) throws Exception;

    /**
     * Transforms the last bytes and returns the rest of the output.
     */
    byte[] doFinal(byte[] input, int offset, int length) throws Exception;
}
