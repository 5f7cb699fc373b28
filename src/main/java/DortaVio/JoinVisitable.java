package DortaVio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed SQL statement: the dialect it was read in, its kind, the table it works on, the
 * columns it names (select items, insert and update columns) and its WHERE condition. The
 * kinds of statements extend it; {@link #toString()} writes the statement back as SQL. Read by
 * the result set metadata, it is the statement's {@link ColumnMetaOptions}.
 */
public abstract class JoinVisitable extends ColumnMetaOptions implements Node, Cloneable {
	protected StatementType type = StatementType.UNKNOWN;
	protected String tableName;
	protected TableRef2 tableRef;
	protected ColumnList<Column> columns = new ColumnList<Column>();
	protected Expression where;
	protected Map<String, String> options = new LinkedHashMap<String, String>();
	protected String alias;

	protected JoinVisitable(DialectSupport dialect) {
		super(dialect);
	}

	/** A statement of the given kind built by the engine, in the given dialect if one is given. */
	protected JoinVisitable(StatementType type, DialectSupport... dialect) {
		super(dialect.length == 0 ? null : dialect[0]);
		this.type = type;
	}

	/** The kind of the statement. */
	public StatementType getType() {
		return type;
	}

	/** See {@link #getType()}. */
	public StatementType getStatementType() {
		return type;
	}

	/** The name of the table the statement works on, or null. */
	public String getTableName() {
		if (tableName == null && tableRef != null) {
			return tableRef.getName();
		}
		return tableName;
	}

	/** The name of the object of the statement: its table. */
	public String getName() {
		return getTableName();
	}

	/** Whether the statement joins tables. */
	public boolean isJoin() {
		return tableRef != null && tableRef.getJoin() != null;
	}

	/** The tables of the statement that are sub-queries. */
	public ColumnList<TableRef2> getDerivedTables() {
		ColumnList<TableRef2> list = new ColumnList<TableRef2>();
		for (TableRef2 t : getTables()) {
			if (t.hasSubquery()) {
				list.add(t);
			}
		}
		return list;
	}

	/** The table the statement works on, or null. */
	public TableRef2 getTable() {
		return tableRef;
	}

	/** See {@link #getTable()}. */
	public TableRef2 getTableRef() {
		return tableRef;
	}

	/** The catalog, schema and name of the table the statement works on, or null. */
	public TableReference getReference() {
		return tableRef == null ? null : new TableReference(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName());
	}

	public void setTable(TableRef2 table) {
		this.tableRef = table;
		this.tableName = table == null ? null : table.getName();
	}

	/** The columns the statement names: select items, or the columns given values. */
	public ColumnList<Column> getColumns() {
		return columns;
	}

	@SuppressWarnings("unchecked")
	public void setColumns(ColumnList<? extends Column> columns) {
		this.columns = columns == null ? new ColumnList<Column>() : (ColumnList<Column>) columns;
	}

	/** The values given to the columns of the statement (INSERT, UPDATE), in column order. */
	public ColumnList<AbstractSignatureNode> getValues() {
		ColumnList<AbstractSignatureNode> list = new ColumnList<AbstractSignatureNode>();
		for (Column c : columns) {
			if (c instanceof ColumnRef && c.getValue() != null) {
				list.add(c.getValue());
			}
		}
		return list;
	}

	/** The table the statement reads or writes, or null (a SELECT without FROM). */
	public TableRef2 getTarget() {
		return tableRef;
	}

	/** The user variables ("@name") that the columns and the WHERE condition of the statement read. */
	public ColumnList<LiteralValue> getVariables() {
		ColumnList<LiteralValue> found = new ColumnList<LiteralValue>();
		for (Column c : columns) {
			ColumnCatalog.collectVariables(c, found);
		}
		ColumnCatalog.collectVariables(where, found);
		return found;
	}

	/** The WHERE condition, or null. */
	public Expression getWhere() {
		return where;
	}

	public void setWhere(Expression where) {
		this.where = where;
	}

	/** Adds a condition to the WHERE condition with AND. */
	public void addWhere(Expression condition) {
		if (condition == null) {
			return;
		}
		where = where == null ? condition : new LogicalExpr(where, LogicalOp.And, condition);
	}

	/** The alias given to the statement's object, or null. */
	/** The condition of the statement: its WHERE condition unless the kind keeps its own. */
	public Expression getCondition() {
		return getWhere();
	}

	public void setCondition(Expression condition) {
		setWhere(condition);
	}

	/** The settings of the statement: its options unless the kind keeps its own. */
	public Map<String, String> getSettings() {
		return getOptions();
	}

	public void setSettings(Map<String, String> settings) {
		setOptions(settings);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** The options given with WITH (name to value). */
	public Map<String, String> getOptions() {
		return options;
	}

	public void setOptions(Map<String, String> options) {
		this.options = options == null ? new LinkedHashMap<String, String>() : options;
	}

	/**
	 * The table of the statement that goes by the given name or alias: the statement's table or
	 * one of the tables joined to it.
	 * @param name name or alias (null gives the statement's table)
	 * @return the table, or null
	 */
	public TableRef2 getTableByName(String name) {
		if (name == null) {
			return tableRef;
		}
		for (TableRef2 t : getTables()) {
			if (name.equalsIgnoreCase(t.getAlias()) || name.equalsIgnoreCase(t.getName())) {
				return t;
			}
		}
		return null;
	}

	/** See {@link #getTableByName(String)}. */
	public TableRef2 findTable(String name) {
		return getTableByName(name);
	}

	/** The tables of the statement: its table and the tables joined to it. */
	public ColumnList<TableRef2> getTables() {
		ColumnList<TableRef2> list = new ColumnList<TableRef2>();
		TableRef2 t = tableRef;
		while (t != null) {
			list.add(t);
			JoinItem join = t.getJoin();
			t = join == null ? null : join.getTable();
		}
		return list;
	}

	/** The select item or column of the given name or alias, or null. */
	public Column findColumn(String name) {
		for (Column c : columns) {
			if (name.equalsIgnoreCase(c.getAlias()) || name.equalsIgnoreCase(c.getName())) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The select item that reads the given column of the given table (by alias or name), or null.
	 * @param table alias or name of the table (null for any table)
	 * @param name column name
	 * @return the item
	 */
	public Column findColumn(String table, String name) {
		for (Column c : columns) {
			if (c instanceof ColumnRef && name.equalsIgnoreCase(c.getName())
					&& (table == null || c.getTable() == null || table.equalsIgnoreCase(c.getQualifier()))) {
				return c;
			}
		}
		return null;
	}

	/** The alias the statement knows a table by (given by name or alias); the name given when none. */
	public String resolveAlias(String name) {
		TableRef2 t = getTableByName(name);
		return t != null && t.getAlias() != null ? t.getAlias() : name;
	}

	/** The select item that reads a column of a table (see {@link #findColumn(String, String)}), else the item of that name. */
	public Column resolveColumn(String table, String name) {
		Column c = findColumn(table, name);
		return c != null ? c : findColumn(name);
	}

	/** Whether the statement calls a stored procedure. */
	public boolean isProcedureCall() {
		return false;
	}

	/** Passes this statement to the visitor. */
	public void accept(NodeVisitor visitor) throws Exception {
		visitor.visitQuery(this);
	}

	/** Passes this statement to a SQL visitor. */
	public void accept(SqlVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	/** Passes this statement to a statement visitor. */
	public void accept(StatementVisitor visitor) throws Exception {
		visitor.visitNode(this);
	}

	/** Lets a rewrite rule walk the statement. */
	public void process(QueryProcessor processor) throws Exception {
		processor.visitNode(this);
	}

	/** Runs the statement in the given context: a parsed statement has nothing to run itself. */
	public void execute(StatementContext context) throws Exception {
		throw new SqlException("sqlSyntaxException", "The statement " + this + " cannot be run on its own.");
	}

	/** Copies the parts of another statement into this one. */
	protected void copyFrom(JoinVisitable other) {
		this.type = other.type;
		this.tableName = other.tableName;
		this.tableRef = other.tableRef;
		this.columns = new ColumnList<Column>();
		for (Column c : other.columns) {
			this.columns.add((Column) c.clone());
		}
		this.where = other.where == null ? null : (Expression) other.where.clone();
		this.options = new LinkedHashMap<String, String>(other.options);
		this.alias = other.alias;
	}

	/** Copies the parts of another statement, when it is one. */
	protected void copyFrom(ColumnMetaOptions other) {
		if (other instanceof JoinVisitable) {
			copyFrom((JoinVisitable) other);
		}
	}

	/** A copy of the statement, with copies of its columns and condition. */
	@Override
	public Object clone() {
		try {
			JoinVisitable copy = (JoinVisitable) super.clone();
			copy.copyFrom(this);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes the table of a statement. */
	protected static String tableSql(TableRef2 table) {
		if (table == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (table.hasSubquery()) {
			sb.append('(').append(table.getSubquery().toString()).append(')');
		} else {
			sb.append(table.getQuoted('[', ']'));
		}
		if (table.hasAlias() && (table.hasSubquery() || !table.getAlias().equals(table.getName()))) {
			sb.append(" AS ").append(Column.quote(table.getAlias()));
		}
		return sb.toString();
	}

	/** Writes the WITH options. */
	protected String optionsSql() {
		if (options.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(" WITH ");
		boolean first = true;
		for (Map.Entry<String, String> e : options.entrySet()) {
			if (!first) {
				sb.append(", ");
			}
			first = false;
			sb.append(e.getKey());
			if (e.getValue() != null) {
				sb.append(" = '").append(e.getValue().replace("'", "''")).append('\'');
			}
		}
		return sb.toString();
	}
}
