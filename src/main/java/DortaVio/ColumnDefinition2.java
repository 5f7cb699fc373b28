package DortaVio;

import java.util.List;

/**
 * A column description read from a data source's result set metadata or made for an expression.
 */
public class ColumnDefinition2 extends ColumnInfo2 {
	public ColumnDefinition2(int ordinal, String catalog, String schema, String table, String tableAlias,
			String name, String label, int dataType, int subType, int columnSize, int precision, int scale,
			boolean generated, boolean searchable, boolean hidden, boolean nullable, boolean readOnly, boolean key,
			boolean autoIncrement, String description, String defaultValue, List<String> attributes) {
		super(ordinal, catalog, schema, table, tableAlias, name, label, dataType, subType, columnSize, precision,
				scale, generated, searchable, hidden, nullable, readOnly, key, autoIncrement, description,
				defaultValue, attributes);
	}

	/**
	 * Copies a column to another position, under another schema, table, name and label; the type,
	 * flags and attributes are kept.
	 */
	public static ColumnInfo2 copyRenamed(int ordinal, String schema, String table, String name, String label,
			ColumnInfo2 source) {
		return ColumnInfo2.copyWith(source, ordinal, source.getCatalog(), schema, table, table, name, label,
				source.getDataType(), source.getColumnSize(), source.getPrecision(), source.getScale(),
				source.getNullable(), source.isAutoIncrement(), source.isUnique(), source.isHidden(),
				source.isReadOnly(), source.isIndexed(), source.isKey(), source.isGenerated(),
				source.getDescription(), source.getReferences());
	}
}
