package DortaVio;

/**
 * How a statement is run against a source: its timeout, the number of retries of a failed
 * request, and the command sent.
 */
public class ExecutionOptions {
	private int timeout;
	private int retries;
	private ParsedStatement command;

	/** Seconds; 0 waits without limit. */
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public ParsedStatement getCommand() {
		return command;
	}

	public void setCommand(ParsedStatement command) {
		this.command = command;
	}
}
