package DortaVio;

import java.util.regex.Pattern;

/**
 * The row filter of the cache options: trims the spaces of text values, drops rows with values
 * that cannot be read (up to a number of errors), and makes column names fit the identifier
 * pattern of the cache database.
 */
public class RowFilterBuilder implements RowFilter {
	private int maxErrors;
	private boolean trimWhitespace;
	private Pattern identifierPattern;
	private int errors;

	/** The rows that may be dropped for bad values; 0 fails on the first. */
	public void setMaxErrors(int maxErrors) {
		this.maxErrors = maxErrors;
	}

	public void setTrimWhitespace(boolean trimWhitespace) {
		this.trimWhitespace = trimWhitespace;
	}

	/** A regular expression of the characters a name may hold; others become underscores. */
	public void setIdentifierPattern(String identifierPattern) {
		this.identifierPattern = Pattern.compile(identifierPattern);
	}

	@Override
	public ColumnInfo2[] filterColumns(ColumnInfo2[] columns) throws Exception {
		if (identifierPattern == null) {
			return columns;
		}
		ColumnInfo2[] result = new ColumnInfo2[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String name = columns[i].getName();
			StringBuilder fixed = new StringBuilder();
			for (int c = 0; c < name.length(); c++) {
				String ch = name.substring(c, c + 1);
				fixed.append(identifierPattern.matcher(ch).matches() ? ch : "_");
			}
			ColumnInfo2 column = columns[i];
			result[i] = fixed.toString().equals(name) ? column
					: new ColumnInfo2(column.getOrdinal(), column.getCatalogName(), column.getSchemaName(),
							column.getTableName(), fixed.toString(), column.getDataType(), 0, column.getColumnSize(),
							column.getPrecision(), column.getScale(), column.isGenerated(), column.isSearchable(),
							column.isHidden(), column.isNullable(), column.isReadOnly(), column.isKey(),
							column.isAutoIncrement(), column.getDescription(), null, null);
		}
		return result;
	}

	@Override
	public Object[] filterRow(ColumnInfo2[] columns, Object[] values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			if (values[i] instanceof Exception) {
				if (++errors > maxErrors) {
					throw (Exception) values[i];
				}
				return null;
			}
			if (trimWhitespace && values[i] instanceof String) {
				values[i] = ((String) values[i]).trim();
			}
		}
		return values;
	}
}
