package DortaVio;

/**
 * What a query asks of one column of a system table: an exact value (column = 'x') or a LIKE
 * pattern (column LIKE 'x%'); both null when the query does not restrict the column.
 */
public class ParseResult {
	/** The value the column must equal, or null. */
	public String exactValue;
	/** The LIKE pattern the column must match, or null. */
	public String pattern;

	public ParseResult() {
	}

	public ParseResult(String exactValue, String pattern) {
		this.exactValue = exactValue;
		this.pattern = pattern;
	}

	/** Whether the column is restricted. */
	public boolean isRestricted() {
		return exactValue != null || pattern != null;
	}
}
