package DortaVio;

/**
 * Receives what a certificate parser finds: the certificates (encoded), the data it
 * reads, and its log, trace and detail messages.
 */
interface CertificateListener {

    void onData(byte[] data, String disposition, String message, String countryCode, int id, int type);

    /**
     * A certificate was found.
     * @param blob     the encoded certificate
     * @param altHash  its secondary thumbprint
     * @param hash     its primary thumbprint
     * @param path     where it was found
     * @param trusted  whether it is trusted
     */
    void addCertificate(byte[] blob, String altHash, String hash, String path, boolean trusted);

    void onLog(int level, String message);

    void onTrace(String source, int data, String message, int isClient);

    void onNote(String note);

    void onDetail(int code, String countryCode, String message);
}
