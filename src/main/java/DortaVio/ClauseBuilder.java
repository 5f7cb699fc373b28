package DortaVio;

/**
 * Builds a column reference bound to a table, keeping the name (and the
 * alias) of another reference.
 */
public class ClauseBuilder {

	private ColumnRef column;
	private TableRef2 table;
	private String alias;

	public ClauseBuilder() {
	}

	public ClauseBuilder withColumn(ColumnRef column) {
		this.column = column;
		return this;
	}

	public ClauseBuilder withTable(TableRef2 table) {
		this.table = table;
		return this;
	}

	public ClauseBuilder withAlias(String alias) {
		this.alias = alias;
		return this;
	}

	/** The column reference of the table. */
	public AbstractSignatureNode build() {
		ColumnRef ref = new ColumnRef(table, column.getColumnName());
		if (alias != null)
			ref.setAlias(alias);
		return ref;
	}
}
