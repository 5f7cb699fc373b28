package DortaVio;

/**
 * Events fired by a socket engine about its connection: connect and disconnect,
 * received data, TLS server authentication and status, and errors.
 */
interface ConnectionEvents {

    void onConnected(int code, String description);

    void onConnectionStatus(String event, int code, String description);

    /**
     * Data has arrived. When the engine reports a received length, only that many
     * bytes of the buffer are valid.
     */
    void onDataIn(byte[] data, boolean endOfLine);

    void onDisconnected(int code, String description);

    void onError(int code, String description);

    void onReadyToSend();

    /**
     * The server presented its certificate. Setting accept[0] to true accepts it.
     */
    void onSslServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept);

    void onSslStatus(String message);
}
