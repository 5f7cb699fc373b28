package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the columns of a result from the schema records that come with its rows: one record a column,
 * with its name (ColumnName or Name), type (DataType or Type: a JDBC code or a type name) and size
 * (Length, ColumnSize or Size).
 */
public final class SchemaColumnReader {

	private SchemaColumnReader() {
	}

	public static ColumnInfo[] readColumns(ConnectionContext connection, String schemaName, List<ResultRow> records) {
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		if (records == null) {
			return new ColumnInfo[0];
		}
		int ordinal = 0;
		for (ResultRow record : records) {
			String name = first(record, "ColumnName", "Name");
			if (StringUtils.isNullOrEmpty(name)) {
				continue;
			}
			String type = first(record, "DataType", "Type");
			int dataType;
			try {
				dataType = type == null ? java.sql.Types.VARCHAR : Integer.parseInt(type.trim());
			} catch (NumberFormatException ex) {
				dataType = SqlTypes.toJdbcType(type);
			}
			int size = Converter.toInt(first(record, "Length", "ColumnSize", "Size"), 2000);
			String table = first(record, "TableName", "Table");
			columns.add(new ColumnInfo2(ordinal++, "", schemaName == null ? "" : schemaName, table == null ? "" : table,
					name, dataType, 0, size, size, 0, false, true, false, true, false, false, false, null, null, null));
		}
		return columns.toArray(new ColumnInfo[columns.size()]);
	}

	private static String first(ResultRow record, String... names) {
		for (String name : names) {
			String value = record.get(name);
			if (!StringUtils.isNullOrEmpty(value)) {
				return value;
			}
		}
		return null;
	}
}
