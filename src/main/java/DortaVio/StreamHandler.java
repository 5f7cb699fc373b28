package DortaVio;

/**
 * Consumes the bytes received on a connection as a stream; the reader that drains
 * the stream registers itself with the handler.
 */
public interface StreamHandler {

    /**
     * Called with the valid range of each block received.
     */
    void onData(byte[] data, int offset, int length) throws Exception;

    /**
     * Registers the reader that pulls data through this handler.
     */
    void register(BufferedStreamReader reader);
}
