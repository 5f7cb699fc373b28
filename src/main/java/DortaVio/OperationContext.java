package DortaVio;

/**
 * Tracks the query operation a planner runs: when it began and how many
 * rows its join stages went through.
 */
public class OperationContext {

	private long started = -1;
	private long rows = 0;
	private long lastDuration = -1;
	private int depth = 0;

	/** Starts an operation (nested ones count as one). */
	public synchronized void begin() {
		if (depth++ == 0) {
			started = System.currentTimeMillis();
			rows = 0;
		}
	}

	/** Ends an operation. */
	public synchronized void finish() {
		if (depth > 0 && --depth == 0) {
			lastDuration = System.currentTimeMillis() - started;
			started = -1;
		}
	}

	/** Counts one row processed. */
	public synchronized void tick() {
		rows++;
	}

	public synchronized long getRowCount() {
		return rows;
	}

	public synchronized boolean isActive() {
		return depth > 0;
	}

	/** The duration of the last finished operation in milliseconds, -1 if none. */
	public synchronized long getLastDuration() {
		return lastDuration;
	}
}
