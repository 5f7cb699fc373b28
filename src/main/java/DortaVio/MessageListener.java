package DortaVio;

/**
 * Only onMessage carries an SQL state. The error and warning callbacks carry just a code and text.
 */
public interface MessageListener {

	/**
	 * Called when an error occurs.
	 * @param errorCode The provider specific error code
	 * @param errorMsg  The error message
	 */
	void onError(int errorCode, String errorMsg);	

	/**
	 * Called on a warning.
	 * @param errorCode The provider specific error code
	 * @param errorMsg  The error message
	 */
	void onWarning(int errorCode, String errorMsg);

	/**
	 * Invoked on a message.
	 * @param errorCode The error code
	 * @param sqlState The SQL state
	 * @param errorMsg The error message
	 */
	void onMessage(int errorCode, String sqlState, String errorMsg);
		
}
