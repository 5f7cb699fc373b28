package DortaVio;

import java.util.List;

/**
 * A column description built by the engine for the results it makes itself (system tables,
 * functions, metadata of a query).
 */
public class ColumnMeta extends ColumnInfo2 {
	public ColumnMeta(int ordinal, String catalog, String schema, String table, String tableAlias, String name,
			String label, int dataType, int subType, int columnSize, int precision, int scale, boolean generated,
			boolean searchable, boolean hidden, boolean nullable, boolean readOnly, boolean key,
			boolean autoIncrement, String description, String defaultValue, List<String> attributes) {
		super(ordinal, catalog, schema, table, tableAlias, name, label, dataType, subType, columnSize, precision,
				scale, generated, searchable, hidden, nullable, readOnly, key, autoIncrement, description,
				defaultValue, attributes);
	}

	/**
	 * A column described with its type name, as the metadata of a query gives it (the display size
	 * and case sensitivity are those of the type).
	 */
	public ColumnMeta(int ordinal, String catalog, String schema, String table, String tableAlias, String name,
			String label, int dataType, String typeName, int columnSize, int precision, int scale, boolean nullable,
			String description, boolean caseSensitive, boolean readOnly, boolean searchable, boolean key,
			boolean autoIncrement, String defaultValue, int displaySize, List<String> attributes) {
		super(ordinal, catalog, schema, table, tableAlias, name, label, dataType, 0, columnSize, precision, scale,
				false, searchable, false, nullable, readOnly, key, autoIncrement, description, defaultValue,
				attributes);
		setTypeName(typeName);
	}

	/**
	 * A column given another type, size or nullability (by a column rule of the cache): the base
	 * column name, case sensitivity and uniqueness are those of the name and type, and the extra
	 * information is kept in the attributes.
	 */
	public ColumnMeta(int ordinal, String catalog, String schema, String table, String baseColumnName, String name,
			String label, int dataType, String typeName, int precision, int columnSize, int scale, boolean key,
			boolean unique, boolean autoIncrement, boolean readOnly, boolean caseSensitive, boolean nullable,
			String defaultValue, String description, List<String> extraInfo, List<String> attributes) {
		super(ordinal, catalog, schema, table, table, name, label, dataType, 0, columnSize, precision, scale, false,
				true, false, nullable, readOnly, key, autoIncrement, description, defaultValue,
				attributes != null ? attributes : extraInfo);
		setTypeName(typeName);
	}
}
