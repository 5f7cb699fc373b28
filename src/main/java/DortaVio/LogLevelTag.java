package DortaVio;

import java.util.concurrent.Semaphore;

/**
 * A named lock of a section that a limited number of threads may run at once (GenerateSchemaFiles lets
 * one connection write schema files at a time): {@link #begin()} waits for a place, {@link #end()}
 * gives it back.
 */
public class LogLevelTag {
	private final Semaphore permits;
	private final String name;

	public LogLevelTag(int count, String name) {
		this.permits = new Semaphore(count, true);
		this.name = name;
	}

	/** Enters the section, waiting for a place. */
	public void begin() {
		permits.acquireUninterruptibly();
	}

	/** Leaves the section. */
	public void end() {
		permits.release();
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
