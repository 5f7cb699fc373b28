package DortaVio;

/**
 * A component that writes a dump of its state for debugging.
 */
public interface DebugDumpable
{
	/** Appends a line to the dump. */
	void appendDump(String text);

	/** The dump written so far. */
	String getDump();
}
