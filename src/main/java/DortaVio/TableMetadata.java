/*
 * Holds the descriptive fields of a table-like object plus a list of strings, with factory copies
 * that replace the names or remap the list. equals and hashCode use only catalog, schema and name,
 * ignoring case, so type, remarks and the hidden flag never affect identity.
 */
package DortaVio;

import java.util.Hashtable;
import java.util.List;

public final class TableMetadata implements ColumnNames {
	private final String catalog;
	private final String schema;
	private final String table;
	private final String tableType;
	private final String remarks;
	private final String typeCatalog;
	private final boolean hidden;
	/**
	 * Read as name/value pairs by getProperty and as plain names by resolveColumn and columnNames;
	 * copies made by withNames and clone share this same list object.
	 */
	private final List<String> columnNames;

	public TableMetadata(String catalog, String schema, String name, String type, String remarks, String typeCatalog, boolean hidden, List<String> columnNames) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = name;
		this.tableType = type;
		this.remarks = remarks;
		this.typeCatalog = typeCatalog;
		this.hidden = hidden;
		this.columnNames = columnNames;
	}

	public static TableMetadata withNames(TableMetadata metadata, String catalog, String schemaName, String name, String tableType, String remarks, String typeCatalog, boolean hidden) {
		return new TableMetadata(catalog, schemaName, name, tableType, remarks, typeCatalog, hidden, metadata.columnNames);
	}

	public static TableMetadata withMappedColumns(TableMetadata metadata, Hashtable mappings) {
		// Only the list changes: it is replaced by the result of MetadataUtil.mapNames with the
		// given mappings.
		return new TableMetadata(metadata.catalog, metadata.schema, metadata.table, metadata.tableType, metadata.remarks, metadata.typeCatalog, metadata.hidden, MetadataUtil.mapNames(metadata.columnNames, mappings));
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getTableName() {
		return table;
	}

	public String getTableType() {
		return tableType;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getTypeCatalog() {
		return typeCatalog;
	}

	public boolean isHidden() {
		return hidden;
	}

	/** The value of a property given as name/value pairs in the list, matched without case, or null. */
	public String getProperty(String name) {
		// An odd-length list leaves its last entry unread, and a null list yields null.
		for (int i = 0; columnNames != null && i + 1 < columnNames.size(); i += 2) {
			if (StringUtils.equalsIgnoreCase(columnNames.get(i), name)) {
				return columnNames.get(i + 1);
			}
		}
		return null;
	}

	@Override
	public String resolveColumn(String name) {
		return MetadataUtil.find(columnNames, name);
	}

	@Override
	public String[] columnNames() {
		return MetadataUtil.toArray(columnNames);
	}

	@Override
	public TableMetadata clone() {
		return new TableMetadata(catalog, schema, this.table, tableType, remarks, typeCatalog, hidden, columnNames);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TableMetadata) {
			TableMetadata tableMetadata = (TableMetadata)obj;
			// Two null parts match each other; a null part never matches a non-null one.
			return equalsNullable(getCatalog(), tableMetadata.getCatalog()) && equalsNullable(getSchema(), tableMetadata.getSchema()) && equalsNullable(getTableName(), tableMetadata.getTableName());
		}

		return false;
	}

	private boolean equalsNullable(String a, String b) {
		if (a == null) return b == null;
		return a.equalsIgnoreCase(b);
	}

	@Override
	public int hashCode() {
		int h = hashIgnoreCase(getCatalog());
		h = 31 * h + hashIgnoreCase(getSchema());
		return 31 * h + hashIgnoreCase(getTableName());
	}

	private static int hashIgnoreCase(String s) {
		if (s == null) return 0;
		int h = 0;
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			// Folding each code point to upper case and then to lower case gives names that match
			// case-insensitively the same hash; for example, "Orders" and "ORDERS" hash alike, as
			// equals requires.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}
}
