package DortaVio;

/**
 * Receives the events of one HTTP exchange as they are read from the connection (or
 * replayed from a test file): status, headers and cookies, the body in blocks, and errors.
 */
interface ConnectionEventHandler {

    /** The status line of the response. */
    void fireStatus(String httpVersion, int statusCode, String description);

    void fireHeader(String name, String value);

    void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    /** All headers were read; the transfer in the given direction (1 = download) starts. */
    void fireHeadersEnd(int direction);

    /** A block of the body: the total bytes so far and the percent done. */
    void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);

    void fireEndTransfer(int direction);

    void fireError(int code, String description);
}
