package DortaVio;

/**
 * Receives the data of a channel: the blocks of a body ({@link #receive}) and the status, values
 * and messages reported while it is read. Every method does nothing unless it is overridden.
 */
public interface DataListener {
	/** A block of data of the channel. */
	default void receive(int direction, long bytesTransferred, int percentDone, byte[] data) {
	}

	default void onStatus(int statusCode, String statusText) {
	}

	default void onNamedValue(String name, int value, String metadata) {
	}

	default void onWarning(int severity, String message) {
	}

	default void onCode(int code) {
	}

	default void onError(int errorCode, String errorText) {
	}

	default void onPair(String key, String value) {
	}

	default void onTriple(int id, String name, String value) {
	}

	default void onFlags(String name, boolean[] flags) {
	}

	default void onEntry(String name, String value, String type, String category, String subtype, boolean flag) {
	}

	/** Offered data; flags[0] tells whether it is accepted (it is by default). */
	default void onBytesAccepted(byte[] data, String target, String type, String category, boolean[] flags) {
		flags[0] = true;
	}

	default void onText(String message) {
	}

	default void onCount(int count) {
	}

	default void onNamedCount(String key, int value, String label) {
	}

	default void onBlock(int index, long value, int size, byte[] data) {
	}
}
