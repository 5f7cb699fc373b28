package DortaVio;

/**
 * A checked exception with an optional message.
 */
public class StreamRowException extends Exception {
    /**
     * Creates an exception without a message.
     */
    public StreamRowException() {
        super();
    }

    /**
     * Creates an exception with a custom error message.
     *
     * @param message The error message.
     */
    public StreamRowException(String message) {
        // The message is kept by Exception and returned by getMessage().
        super(message);
    }

}
