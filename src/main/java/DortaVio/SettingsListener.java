package DortaVio;

/**
 * Receives the output and progress of an XML transform.
 */
public interface SettingsListener
{
	/** Output text of the transform. */
	void emitText(String text);

	/** The position reached in the output; cancel[0] may be set to stop. */
	void emitOffset(long offset, int length, int total, boolean[] cancel);

	/** Progress of the transform. */
	void updateProgress(long offset, int length, int total, int percent, int state, boolean[] cancel);

	void updateCurrent(int current, int state, boolean[] cancel);

	void updateOffset(long offset, int state, boolean[] cancel);
}
