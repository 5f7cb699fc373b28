package DortaVio;

/**
 * Receives the events of an {@link HttpRequest}: connection, status line, headers, cookies,
 * redirects, the server certificate, the transfer of the body and errors.
 */
public interface HttpEventListener {
	/** The connection to the server is open. */
	void onConnected(int code, String description);

	/** The connection to the server is closed. */
	void onDisconnected(int code, String description);

	/** The status line of the response: HTTP version, status code and text. */
	void onStatus(String httpVersion, int statusCode, String statusText);

	/** A status message of the request. */
	void onResponseStatus(String event, int code, String description);

	/** A header of the response. */
	void onHeader(String name, String value);

	/** A cookie set by the response. */
	void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

	/** The server redirects to the location; accept[0] tells whether to follow. */
	void onRedirect(String location, boolean[] accept);

	/** The certificate of the server; accept[0] tells whether it is trusted. */
	void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

	/** The outcome of the check of the server certificate. */
	void onSecurityStatus(String message);

	/** The transfer of a body starts (direction 0: request, 1: response). */
	void onStartTransfer(int direction);

	/** A block of a body was transferred. */
	void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);

	/** The transfer of a body ended. */
	void onEndTransfer(int direction);

	/** A log message of the request. */
	void onLog(int level, String message, String type);

	/** An error of the request. */
	void onError(int code, String description);
}
