package DortaVio;

/**
 * The RENAME COLUMN operation of an ALTER TABLE statement.
 */
public class RenameColumnOperation {
	private final Column from;
	private final Column to;

	public RenameColumnOperation(Column from, Column to) {
		this.from = from;
		this.to = to;
	}

	public Column getFrom() {
		return from;
	}

	public Column getTo() {
		return to;
	}

	@Override
	public String toString() {
		return "RENAME COLUMN " + IdentifierQuoter.DEFAULT.quote(from.getName()) + " TO "
				+ IdentifierQuoter.DEFAULT.quote(to.getName());
	}
}
