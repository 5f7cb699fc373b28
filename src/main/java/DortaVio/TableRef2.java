package DortaVio;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table in the FROM part of a statement: a named table (catalog, schema, name, alias), or a
 * derived table (a sub-query with its alias), a nested join or a table function, with the join
 * that follows it, its WHERE part and the table it is nested in.
 */
public class TableRef2 extends TableName implements FromResult {
	private TableData source;
	private String database;
	private String server;
	private String instance;
	private Map<String, String> options;
	private List<String> hints;
	private Clause query;
	private int position;
	private JoinVisitable subquery;
	private TableRef2 nested;
	private TableRef2 parent;
	private Clause where;
	private Expression condition;
	private Expression tableFunction;
	private ProcedureMetadata metadata;
	private boolean optional;
	private TableBinding tableBinding;

	public TableRef2(String name) {
		super(name);
		this.options = new HashMap<String, String>();
	}

	public TableRef2(String catalog, String schema, String name) {
		super(catalog, schema, name);
		this.options = new HashMap<String, String>();
	}

	public TableRef2(String catalog, String schema, String name, String alias) {
		super(catalog, schema, name, alias);
		this.options = new HashMap<String, String>();
	}

	/** A table read from a source of rows under an alias. */
	public TableRef2(TableData source, String alias) {
		super(null, null, alias, alias);
		this.source = source;
		this.options = new HashMap<String, String>();
	}

	/** A table of a linked database (database, server and instance). */
	public TableRef2(String catalog, String schema, String name, String alias, TableData source, String database,
			String server, String instance, Map<String, String> options) {
		super(catalog, schema, name, alias);
		this.source = source;
		this.database = database;
		this.server = server;
		this.instance = instance;
		this.options = options == null ? new HashMap<String, String>() : options;
	}

	/** A table whose rows come from a query (a view), with the hints and column aliases of the original. */
	public TableRef2(String catalog, String schema, String name, String alias, List<String> hints,
			List<String> columnAliases, Clause query, int position, Map<String, String> options) {
		super(catalog, schema, name, alias, null, hints, null, columnAliases, null);
		this.hints = hints;
		this.query = query;
		this.position = position;
		this.options = options == null ? new HashMap<String, String>() : options;
	}

	// names

	public String getTable() {
		return getName();
	}

	public String getSchemaName() {
		return getSchema();
	}

	public String getTableSchema() {
		return getSchema();
	}

	public String getExplicitAlias() {
		return hasAlias() ? getAlias() : null;
	}

	/** The name without quotes. */
	public String getRawName() {
		return StringUtils.unquote(getName());
	}

	/** The collection the table reads (its plain name). */
	public String getTableInfo() {
		return getRawName();
	}

	/** True when the name was written between quotes or brackets. */
	public boolean isDelimited() {
		String name = getName();
		return name != null && !name.equals(StringUtils.unquote(name));
	}

	/** Temporary tables have names starting with '#'. */
	public boolean isTemporary() {
		String name = getRawName();
		return name != null && name.startsWith("#");
	}

	/** The qualified name without quotes, as a key of maps. */
	public String getKey() {
		return getDisplayName();
	}

	public String getFullName() {
		return getDisplayName();
	}

	/** The schema that owns the table, when the statement names it. */
	public String getOwner() {
		return getSchema();
	}

	public String qualifiedName() {
		return getQualifiedName();
	}

	public String quote(char open, char close) {
		return getQuoted(open, close);
	}

	public String toQuotedString(char open, char close) {
		return getQuoted(open, close);
	}

	public TableData getSource() {
		return this.source;
	}

	public String getDatabase() {
		return this.database;
	}

	public String getServer() {
		return this.server;
	}

	public String getInstance() {
		return this.instance;
	}

	public Map<String, String> getOptions() {
		return this.options;
	}

	public List<String> getHints() {
		return this.hints != null ? this.hints : getIndexHints();
	}

	public int getPosition() {
		return this.position;
	}

	// the query a table is made of

	/** The query of a view or derived table. */
	public Clause getQuery() {
		return this.query;
	}

	public boolean isDerived() {
		return this.query != null;
	}

	public JoinVisitable getSubquery() {
		return this.subquery;
	}

	public void setSubquery(JoinVisitable subquery) {
		this.subquery = subquery;
	}

	public boolean hasSubquery() {
		return this.subquery != null;
	}

	public boolean isSubquery() {
		return this.subquery != null;
	}

	public Expression getTableFunction() {
		return this.tableFunction;
	}

	public void setTableFunction(Expression tableFunction) {
		this.tableFunction = tableFunction;
	}

	public boolean isTableFunction() {
		return this.tableFunction != null;
	}

	/** The first table-valued function of the CROSS APPLY clause that follows the table, or null. */
	@Override
	public TableBinding getTableBinding() {
		return this.tableBinding;
	}

	/** Adds a table-valued function of CROSS APPLY after the ones the table has. */
	public void addTableBinding(TableBinding binding) {
		if (this.tableBinding == null) {
			this.tableBinding = binding;
			return;
		}
		TableBinding last = this.tableBinding;
		while (last.next() != null) {
			last = last.next();
		}
		last.setNext(binding);
	}

	/** Passes this table reference to the visitor. */
	public void accept(NodeVisitor visitor) throws Exception {
		visitor.visitNode(this);
	}

	/** The description of the table function the table is read from. */
	public ProcedureMetadata getMetadata() {
		return this.metadata;
	}

	public void setMetadata(ProcedureMetadata metadata) {
		this.metadata = metadata;
	}

	// nesting and joins

	public TableRef2 getNested() {
		return this.nested;
	}

	public TableRef2 getNestedTable() {
		return this.nested;
	}

	public void setNested(TableRef2 nested) {
		this.nested = nested;
		if (nested != null) {
			nested.parent = this;
		}
	}

	public boolean hasNested() {
		return this.nested != null;
	}

	public TableRef2 getParent() {
		return this.parent;
	}

	public void setParent(TableRef2 parent) {
		this.parent = parent;
	}

	/** A table is nested when it lies inside another table's parentheses. */
	public boolean isNested() {
		return this.parent != null;
	}

	public boolean isRoot() {
		return this.parent == null && this.nested != null;
	}

	/** A plain named table: no sub-query, no nested join, no table function. */
	public boolean isSimpleTable() {
		return this.subquery == null && this.nested == null && this.tableFunction == null && this.query == null;
	}

	/** A plain table joined to a plain table. */
	public boolean isSimpleJoin() {
		JoinItem join = getJoin();
		return isSimpleTable() && join != null && join.getTable() != null && join.getTable().isSimpleTable();
	}

	/** The inner side of an outer join may have no rows. */
	public boolean isOptional() {
		return this.optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public Clause getWhere() {
		return this.where;
	}

	public void setWhere(Clause where) {
		this.where = where;
	}

	public boolean hasWhere() {
		return this.where != null;
	}

	public Expression getCondition() {
		return this.condition;
	}

	public void setCondition(Expression condition) {
		this.condition = condition;
	}

	public boolean hasCondition() {
		return this.condition != null;
	}
}
