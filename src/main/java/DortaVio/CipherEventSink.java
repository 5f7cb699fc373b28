package DortaVio;

/**
 * A cipher component that reports its events (messages and progress) to its listener.
 */
public interface CipherEventSink {

	void reportMessage(int type, String value);

	void reportProgress(long length, int type);
}
