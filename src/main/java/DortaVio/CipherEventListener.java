package DortaVio;

/**
 * Receives the events of a cipher component: messages and progress.
 */
public interface CipherEventListener {

	void reportMessage(int type, String value);

	void reportProgress(long length, int type);
}
