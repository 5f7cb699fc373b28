package DortaVio;

/**
 * Watches a reader go through the paths of a document: called when it enters a path and when
 * it leaves it (with the value read there, or null).
 */
public interface PathMonitor
{
	void onEnter(CharSequence path);

	void onLeave(CharSequence path, String value);
}
