package DortaVio;

/**
 * Makes the errors that answer a request with an HTTP status (400 for a bad request...).
 */
public final class HttpErrors {

	private HttpErrors() {
	}

	/** The error of a status and message; its code is "HTTP" and the status. */
	public static SqlException create(int status, String message) {
		return new SqlException("HTTP" + status, message);
	}
}
