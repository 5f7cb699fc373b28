package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a select list, or a column named by a statement: its name, its alias and the table
 * that qualifies it. Column references, function calls, the wildcard and aliased expressions are
 * columns; {@link #getValue()} gives the expression a column stands for.
 */
public abstract class Column extends AbstractSignatureNode {
	protected String name;
	protected String alias;
	protected TableRef2 table;
	protected boolean groupItem;
	protected ColumnImplementation implementation;

	protected Column() {
	}

	protected Column(String name, String alias, TableRef2 table) {
		this.name = name;
		this.alias = alias;
		this.table = table;
	}

	/** The name of the column (for functions, the function name). */
	public String getName() {
		return name;
	}

	/** See {@link #getName()}. */
	public String name() {
		return name;
	}

	/** How the data source implements the column (its metadata), when the column was bound to one. */
	public ColumnImplementation getImplementation() {
		return implementation;
	}

	public void setImplementation(ColumnImplementation implementation) {
		this.implementation = implementation;
	}

	/** The column name. */
	public String getColumnName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The alias given with AS, else the name. */
	public String getAlias() {
		return alias != null ? alias : name;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** Whether an alias was given. */
	public boolean hasAlias() {
		return alias != null;
	}

	/** The table qualifying the column, or null. */
	public TableRef2 getTable() {
		return table;
	}

	/** See {@link #getTable()}. */
	public TableRef2 getTableRef() {
		return table;
	}

	public void setTable(TableRef2 table) {
		this.table = table;
	}

	/** The qualifier as written: the alias of the table, else its name; null without one. */
	public String getQualifier() {
		if (table == null) {
			return null;
		}
		return table.hasAlias() ? table.getAlias() : table.getName();
	}

	/** See {@link #getQualifier()}. */
	public String getTableName() {
		return getQualifier();
	}

	/** The expression the column stands for: the column itself unless it wraps one. */
	public AbstractSignatureNode getValue() {
		return this;
	}

	/** The name of the column in its source: the name of the column an item stands for, else its name. */
	public String getSourceName() {
		AbstractSignatureNode v = getValue();
		if (v instanceof Column && v != this) {
			return ((Column) v).getSourceName();
		}
		return getName();
	}

	/** See {@link #getValue()}. */
	public AbstractSignatureNode getExpression() {
		return getValue();
	}

	/** Whether the column stands for a statement parameter. */
	public boolean isParameter() {
		AbstractSignatureNode v = getValue();
		return v != this && ParserUtils.isParameter(v);
	}

	/** The literal value the column stands for, or null when it is not a literal. */
	public LiteralValue getLiteral() {
		AbstractSignatureNode v = getValue();
		return v instanceof LiteralValue ? (LiteralValue) v : null;
	}

	/** The expressions directly under this one. */
	public List<AbstractSignatureNode> children() {
		List<AbstractSignatureNode> list = new ArrayList<AbstractSignatureNode>();
		AbstractSignatureNode v = getValue();
		if (v != null && v != this) {
			list.add(v);
		}
		return list;
	}

	/** The number of expressions under the column (the arguments of a function column). */
	public int getArity() {
		return children().size();
	}

	/** Columns are evaluated against rows, not on their own. */
	@Override
	public boolean isEmptyNode() {
		return false;
	}

	@Override
	public Range getOwner() {
		return Range.empty();
	}

	@Override
	protected void attachChild(AbstractSignatureNode node) {
		throw new IllegalStateException("No expression can be attached to column " + name);
	}

	/** The table as a table reference (a plain name becomes one). */
	protected static TableRef2 toRef(TableName table) {
		if (table == null || table instanceof TableRef2) {
			return (TableRef2) table;
		}
		return new TableRef2(table.getCatalog(), table.getSchema(), table.getName(), table.getAlias());
	}

	/** Copies the name, alias and table of another column. */
	protected void copyFrom(Column other) {
		this.name = other.name;
		this.alias = other.alias;
		this.table = other.table;
		this.groupItem = other.groupItem;
	}

	/** Whether the column is an item of GROUP BY. */
	public boolean isGroupItem() {
		return groupItem;
	}

	public void setGroupItem(boolean groupItem) {
		this.groupItem = groupItem;
	}

	/** The text of the column: its SQL without the alias. */
	public String getText() {
		return toSql();
	}

	/** The name of the function a column calls: its name. */
	public String getFunctionName() {
		return name;
	}

	/** The SQL text of the column without its alias. */
	public abstract String toSql();

	/** The SQL text of the column as a select item: with AS and its alias when it has one. */
	public String toSelectSql() {
		return alias == null ? toSql() : toSql() + " AS " + quote(alias);
	}

	@Override
	public String toString() {
		return toSql();
	}

	/**
	 * Writes a name, between brackets when it is not a plain name or is a reserved word.
	 * @param name name
	 * @return SQL text of the name
	 */
	public static String quote(String name) {
		if (name == null) {
			return "";
		}
		boolean plain = name.length() > 0 && (Character.isLetter(name.charAt(0)) || name.charAt(0) == '_')
				&& !Token.isKeyword(name);
		for (int i = 0; plain && i < name.length(); i++) {
			char c = name.charAt(i);
			plain = Character.isLetterOrDigit(c) || c == '_';
		}
		return plain ? name : "[" + name.replace("]", "]]") + "]";
	}

	/**
	 * Writes the table qualifying a column: its alias when it has one of its own, else its
	 * name with its catalog and schema.
	 * @param table table
	 * @return SQL text of the qualifier
	 */
	protected static String qualifierSql(TableRef2 table) {
		if (table.hasAlias() && !table.getAlias().equals(table.getName())) {
			return quote(table.getAlias());
		}
		if (table.getCatalog() != null || table.getSchema() != null) {
			return table.getQuoted('[', ']');
		}
		return quote(table.getName());
	}

	/**
	 * Writes an expression of the tree as SQL.
	 * @param node expression (null gives NULL)
	 * @return SQL text
	 */
	public static String sqlOf(AbstractSignatureNode node) {
		if (node == null) {
			return "NULL";
		}
		if (node instanceof Column) {
			return ((Column) node).toSql();
		}
		if (node instanceof NegatedBooleanExpression) {
			return "NOT (" + sqlOf(((NegatedBooleanExpression) node).getInner()) + ")";
		}
		if (node instanceof RowExpression) {
			return "(" + ((RowExpression) node).getSource() + ")";
		}
		return node.toString();
	}
}
