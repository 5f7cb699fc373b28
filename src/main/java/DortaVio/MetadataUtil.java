package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Helpers over column and table metadata.
 */
public final class MetadataUtil {

	private MetadataUtil() {
	}

	/**
	 * The extra attributes of a column ("Name=value" entries), copied.
	 */
	public static List<String> getAttributes(ColumnInfo2 column) {
		List<String> attrs = column.getExtraInfo();
		return attrs == null ? null : new ArrayList<String>(attrs);
	}

	/**
	 * The columns as ColumnMeta, copying those of another class.
	 */
	/**
	 * The payload of a query result for rows an executor made: the rows are handed on as a
	 * reader, positioned before the first row.
	 */
	public static Object toPayload(EmptyResultBuilder.Result rows) throws Exception {
		rows.seekTo(-1);
		return rows;
	}

	public static ColumnMeta[] toColumnMeta(ColumnInfo2[] columns) {
		if (columns == null)
			return new ColumnMeta[0];
		ColumnMeta[] result = new ColumnMeta[columns.length];
		for (int i = 0; i < columns.length; i++) {
			ColumnInfo2 c = columns[i];
			if (c instanceof ColumnMeta) {
				result[i] = (ColumnMeta) c;
			} else {
				result[i] = new ColumnMeta(c.getOrdinal(), c.getCatalogName(), c.getSchemaName(), c.getTableName(),
						c.getTableAlias(), c.getColumnName(), c.getLabel(), c.getDataType(), 0, c.getColumnSize(),
						c.getPrecision(), c.getScale(), c.isGenerated(), c.isSearchable(), c.isHidden(),
						c.isNullable(), c.isReadOnly(), c.isKey(), c.isAutoIncrement(), c.getDescription(),
						c.getDefaultValue(), getAttributes(c));
			}
		}
		return result;
	}

	/**
	 * The names with each one replaced by its mapping, when it has one
	 * (looked up by the name, then by its upper case).
	 */
	public static List<String> mapNames(List<String> names, Hashtable mappings) {
		if (names == null)
			return null;
		List<String> result = new ArrayList<String>(names.size());
		for (String name : names) {
			Object mapped = mappings == null || name == null ? null : mappings.get(name);
			if (mapped == null && mappings != null && name != null)
				mapped = mappings.get(name.toUpperCase());
			result.add(mapped == null ? name : mapped.toString());
		}
		return result;
	}

	/**
	 * The name in the list that matches the given one ignoring case, or null.
	 */
	public static String find(List<String> names, String name) {
		if (names == null || name == null)
			return null;
		for (String n : names) {
			if (n != null && n.equalsIgnoreCase(name))
				return n;
		}
		return null;
	}

	/**
	 * The names as an array.
	 */
	public static String[] toArray(List<String> names) {
		return names == null ? new String[0] : names.toArray(new String[names.size()]);
	}
}
