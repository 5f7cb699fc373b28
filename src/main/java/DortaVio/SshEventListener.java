/*
 * Callback interface for SSH connection events: connect, status and disconnect reports, progress,
 * errors, messages, authentication prompts, certificate and host-key checks, and packets.
 */
package DortaVio;

public interface SshEventListener {
    void onConnected(int code, String description);

    void onConnectionStatus(String event, int code, String description);

    void onDisconnected(int code, String description);

    void onProgress(int value);

    void onSocketError(int code, String description);

    void onMessage(String name, String text);

    void onAlert(int code, String name, String text);

    /**
     * The boolean[] parameters here and in onHostKeyCheck are arrays, so an implementation can
     * write a value back into them.
     */
    void onCertificateCheck(String subject, boolean[] accept);

    void onAuthPrompt(String name, String instruction, String prompt, String language, String response, boolean echo);

    void onHostKeyCheck(byte[] hostKey, String fingerprint, String algorithm, String host, boolean[] accept);

    void onStatus(String message);

    void onSignal(int value);

    void onRemoteError(String channel, int code, String description);

    void onPacket(int type, long length, int flags, byte[] data);
}
