package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The name of a table as a statement gives it: catalog, schema, name and alias, with the linked
 * server, the hints and the column aliases written after it, and the join that follows it.
 */
public class TableName {
	private final String catalog;
	private final String schema;
	private final String name;
	private final String alias;
	private final String linkedServer;
	private final List<String> indexHints;
	private final List<String> lockHints;
	private final List<String> columnAliases;
	private final String origin;
	private JoinItem join;

	public TableName(String name) {
		this(null, null, name, null);
	}

	/** A table under an alias. */
	public TableName(String name, String alias) {
		this(null, null, name, alias);
	}

	public TableName(String catalog, String schema, String name) {
		this(catalog, schema, name, null);
	}

	public TableName(String catalog, String schema, String name, String alias) {
		this(catalog, schema, name, alias, null, null, null, null, null);
	}

	public TableName(String catalog, String schema, String name, String alias, String linkedServer,
			List<String> indexHints, List<String> lockHints, List<String> columnAliases, String origin) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.alias = alias;
		this.linkedServer = linkedServer;
		this.indexHints = indexHints == null ? new ArrayList<String>() : indexHints;
		this.lockHints = lockHints == null ? new ArrayList<String>() : lockHints;
		this.columnAliases = columnAliases == null ? new ArrayList<String>() : columnAliases;
		this.origin = origin;
	}

	public String getCatalog() {
		return this.catalog;
	}

	public String getSchema() {
		return this.schema;
	}

	public String getName() {
		return this.name;
	}

	public String getTableName() {
		return this.name;
	}

	/** The name without its quotes or brackets. */
	public String getBaseName() {
		return StringUtils.unquote(this.name);
	}

	/** The alias, or the table name when the table has none. */
	public String getAlias() {
		return StringUtils.isNullOrEmpty(this.alias) ? this.name : this.alias;
	}

	/** True when the statement gave the table an alias of its own. */
	public boolean hasAlias() {
		return !StringUtils.isNullOrEmpty(this.alias);
	}

	public String getLinkedServer() {
		return this.linkedServer;
	}

	public List<String> getIndexHints() {
		return this.indexHints;
	}

	public List<String> getLockHints() {
		return this.lockHints;
	}

	public List<String> getColumnAliases() {
		return this.columnAliases;
	}

	/** The text the name was read from. */
	public String getOrigin() {
		return this.origin == null ? getQualifiedName() : this.origin;
	}

	/** The parts that are given, joined with dots: catalog.schema.name. */
	public String getQualifiedName() {
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(this.linkedServer)) {
			sb.append(this.linkedServer).append('.');
		}
		if (!StringUtils.isNullOrEmpty(this.catalog)) {
			sb.append(this.catalog).append('.');
		}
		if (!StringUtils.isNullOrEmpty(this.schema)) {
			sb.append(this.schema).append('.');
		} else if (!StringUtils.isNullOrEmpty(this.catalog)) {
			sb.append('.');
		}
		sb.append(this.name);
		return sb.toString();
	}

	/** The name to show in messages: the qualified name without quotes. */
	public String getDisplayName() {
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(this.catalog)) {
			sb.append(StringUtils.unquote(this.catalog)).append('.');
		}
		if (!StringUtils.isNullOrEmpty(this.schema)) {
			sb.append(StringUtils.unquote(this.schema)).append('.');
		}
		sb.append(StringUtils.unquote(this.name));
		return sb.toString();
	}

	/** The qualified name with each part put between the given quotes. */
	public String getQuoted(char open, char close) {
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(this.catalog)) {
			sb.append(quotePart(this.catalog, open, close)).append('.');
		}
		if (!StringUtils.isNullOrEmpty(this.schema)) {
			sb.append(quotePart(this.schema, open, close)).append('.');
		}
		sb.append(quotePart(this.name, open, close));
		return sb.toString();
	}

	private static String quotePart(String part, char open, char close) {
		String plain = StringUtils.unquote(part);
		String closing = String.valueOf(close);
		return open + plain.replace(closing, closing + closing) + close;
	}

	/** A name is simple when it is a plain table: no server, no join. */
	public boolean isSimple() {
		return StringUtils.isNullOrEmpty(this.linkedServer) && this.join == null;
	}

	public void accept(NodeVisitor visitor) throws Exception {
		visitor.visitTable(this);
	}

	public boolean hasJoins() {
		return this.join != null;
	}

	public JoinItem getJoin() {
		return this.join;
	}

	public JoinItem nextJoin() {
		return this.join;
	}

	public void setJoin(JoinItem join) {
		this.join = join;
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}
}
