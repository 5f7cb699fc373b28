package DortaVio;

/**
 * Builds a copy of a column reference with another alias.
 */
public class ColumnBuilder {

	private ColumnRef column;
	private String alias;

	public ColumnBuilder() {
	}

	public ColumnBuilder setAlias(String alias) {
		this.alias = alias;
		return this;
	}

	public ColumnBuilder setColumn(ColumnRef column) {
		this.column = column;
		return this;
	}

	/** The copy of the column with the alias (none when null). */
	public ColumnRef build() {
		ColumnRef copy = (ColumnRef) column.clone();
		copy.setAlias(alias);
		return copy;
	}
}
