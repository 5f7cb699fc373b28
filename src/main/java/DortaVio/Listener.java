package DortaVio;

import java.util.EventListener;

/**
 * Receives the events of an HTTP transfer: connection, status, headers and cookies,
 * redirects, the transfer of the body and log messages.
 */
public interface Listener extends EventListener {

    void onConnected(int statusCode, String description);

    void onConnectionStatus(String event, int statusCode, String description);

    void onDisconnected(int statusCode, String description);

    /** The status line of the response. */
    void onStatus(String httpVersion, int statusCode, String description);

    void onHeader(String field, String value);

    void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

    /** A redirect to the location; setting accept[0] to false stops it. */
    void onRedirect(String location, boolean[] accept);

    /** Upload progress in percent. */
    void onProgress(int percent);

    void onStartTransfer(int direction);

    void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);

    void onEndTransfer(int direction);

    void onLog(int level, String message, String type);
}
