package DortaVio;

/**
 * A statement that gives a row of values without a table: "VALUES (v1, v2, ...)".
 */
public class ValuesStatement extends JoinVisitable {

	public ValuesStatement(DialectSupport dialect) {
		super(dialect);
		this.type = StatementType.SELECT;
	}

	/** The statement as SQL. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("VALUES (");
		int i = 0;
		for (AbstractSignatureNode value : getValues()) {
			if (i++ > 0) {
				sb.append(", ");
			}
			sb.append(Column.sqlOf(value));
		}
		return sb.append(')').toString();
	}
}
