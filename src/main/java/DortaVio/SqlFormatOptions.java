package DortaVio;

/**
 * Options of the SQL text written by {@link ExpressionFormatter}.
 */
public class SqlFormatOptions {
	private boolean compact;

	/** Whether the text is written on one line, with single spaces. */
	public boolean isCompact() {
		return compact;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}
}
