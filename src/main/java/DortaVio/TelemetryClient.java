package DortaVio;

/**
 * Counts the driver's calls on a connection and reports its usage now and then.
 */
public interface TelemetryClient {
	public void report(DbConnection conn);
}
