package DortaVio;

/**
 * A column named by a statement: "name", "table.name" or "catalog.schema.table.name", with an
 * alias in a select list, or with the value it is given in INSERT and UPDATE ("name = value").
 */
public class ColumnRef extends Column {
	private AbstractSignatureNode value;

	public ColumnRef(String name) {
		super(name, null, null);
	}

	/** A column with an alias. */
	public ColumnRef(String name, String alias) {
		super(name, alias, null);
	}

	/** A column given a value. */
	public ColumnRef(String name, AbstractSignatureNode value) {
		super(name, null, null);
		this.value = value;
	}

	/** A column of a table, given a value. */
	public ColumnRef(String name, TableName table, AbstractSignatureNode value) {
		super(name, null, toRef(table));
		this.value = value;
	}

	/** A column of a table. */
	public ColumnRef(TableName table, String name) {
		super(name, null, toRef(table));
	}

	/** A column of a table, given a value. */
	public ColumnRef(TableName table, String name, AbstractSignatureNode value) {
		super(name, null, toRef(table));
		this.value = value;
	}

	/** A column of a table with an alias, given a value. */
	public ColumnRef(TableName table, String name, String alias, AbstractSignatureNode value) {
		super(name, alias, toRef(table));
		this.value = value;
	}

	/** A column of the table of the given name (or alias), given a value. */
	public ColumnRef(String tableName, String name, AbstractSignatureNode value) {
		super(name, null, tableName == null ? null : new TableRef2(null, null, tableName, tableName));
		this.value = value;
	}

	/** The value given to the column, or null. */
	@Override
	public AbstractSignatureNode getValue() {
		return value;
	}

	/** See {@link #getValue()}. */
	@Override
	public AbstractSignatureNode getExpression() {
		return value;
	}

	/** See {@link #getValue()}. */
	public AbstractSignatureNode getSubquery() {
		return value;
	}

	public void setValue(AbstractSignatureNode value) {
		this.value = value;
	}

	/** The column this one is read from; null for a plain column. */
	public AbstractSignatureNode getSource() {
		return null;
	}

	/** Whether the column is read from another one. */
	public boolean hasSource() {
		return getSource() != null;
	}

	/** Whether the column has a name. */
	public boolean hasName() {
		return name != null;
	}

	/** The table named before the column, or null. */
	public TableRef2 getTableQualifier() {
		return table;
	}

	/** The name of the column in its source table. */
	public String getSourceColumn() {
		return name;
	}

	/** The name the column is referred to by: its alias, else its name. */
	public String getReferenceName() {
		return getAlias();
	}

	/** Whether the alias differs from the name, so the select item must carry it. */
	public boolean needsAlias() {
		return alias != null && !alias.equalsIgnoreCase(name);
	}

	/** The value range of the column: unknown until it is read. */
	public Range getRange() {
		return Range.empty();
	}

	/**
	 * Whether the column goes by the given name (its alias or its name, without case).
	 * @param other name
	 * @return true when it matches
	 */
	public boolean matchesName(String other) {
		if (other == null) {
			return false;
		}
		return other.equalsIgnoreCase(getAlias()) || other.equalsIgnoreCase(name);
	}

	/** Copies another column reference. */
	protected void copyFrom(ColumnRef other) {
		super.copyFrom(other);
		this.value = other.value == null ? null : (AbstractSignatureNode) other.value.clone();
	}

	@Override
	public Object clone() {
		ColumnRef c = new ColumnRef(name);
		c.copyFrom(this);
		return c;
	}

	@Override
	public String toSql() {
		StringBuilder sb = new StringBuilder();
		if (table != null) {
			sb.append(qualifierSql(table)).append('.');
		}
		sb.append("*".equals(name) ? name : quote(name));
		return sb.toString();
	}
}
