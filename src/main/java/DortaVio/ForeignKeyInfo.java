package DortaVio;

/**
 * A foreign key column: the referencing column with its table, and the
 * referenced column with its table, and the names of the two keys.
 */
public class ForeignKeyInfo {

	private final String catalog;
	private final String schema;
	private final String table;
	private final String column;
	private final String refCatalog;
	private final String refSchema;
	private final String refTable;
	private final String refColumn;
	private final String primaryKeyName;
	private final String foreignKeyName;
	private final int keySeq;

	public ForeignKeyInfo(String catalog, String schema, String table, String column, String refCatalog,
			String refSchema, String refTable, String refColumn, String primaryKeyName, String foreignKeyName,
			int keySeq) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.column = column;
		this.refCatalog = refCatalog;
		this.refSchema = refSchema;
		this.refTable = refTable;
		this.refColumn = refColumn;
		this.primaryKeyName = primaryKeyName;
		this.foreignKeyName = foreignKeyName;
		this.keySeq = keySeq;
	}

	/** The catalog of the referenced table. */
	public String getRefCatalog() {
		return refCatalog;
	}

	/** The schema of the referenced table. */
	public String getRefSchema() {
		return refSchema;
	}

	/** The position of the column in the key (1-based). */
	public int getKeySeq() {
		return keySeq;
	}

	/** The referenced table. */
	public String getRefTable() {
		return refTable;
	}

	/** The referenced column. */
	public String getRefColumn() {
		return refColumn;
	}

	/** The catalog of the referencing table. */
	public String getCatalog() {
		return catalog;
	}

	/** The schema of the referencing table. */
	public String getSchema() {
		return schema;
	}

	/** The referencing table. */
	public String getTable() {
		return table;
	}

	/** The referencing column. */
	public String getColumn() {
		return column;
	}

	/** The name of the referenced (primary) key. */
	public String getPrimaryKeyName() {
		return primaryKeyName;
	}

	/** The name of the foreign key. */
	public String getForeignKeyName() {
		return foreignKeyName;
	}
}
