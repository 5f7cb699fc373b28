package DortaVio;

/**
 * A parsed statement handed to an executor as a command, with the kind of command it is; the
 * statement can be replaced by a rewritten one before it runs.
 */
public class CommandRequest {
	private ParsedStatement statement;
	private final int kind;

	public CommandRequest(ParsedStatement statement, int kind) {
		this.statement = statement;
		this.kind = kind;
	}

	public ParsedStatement getStatement() {
		return this.statement;
	}

	public void setStatement(ParsedStatement statement) {
		this.statement = statement;
	}

	public int getKind() {
		return this.kind;
	}
}
