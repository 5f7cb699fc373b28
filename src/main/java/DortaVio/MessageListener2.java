package DortaVio;

/**
 * Receives messages paired with an integer ID.
 */
public interface MessageListener2 {
	public void notifyMessage(int messageId, String message);
}
