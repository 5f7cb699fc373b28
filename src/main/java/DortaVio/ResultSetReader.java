package DortaVio;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads a JDBC result set (a metadata query of a cache database) by column label; a column the
 * driver does not return reads as null, 0 or false, or as the default given.
 */
public class ResultSetReader {
	private final Statement statement;
	private final ResultSet resultSet;
	private Set<String> labels;

	public ResultSetReader(ResultSet resultSet) {
		this(null, resultSet);
	}

	/** A reader that closes the statement with the result set. */
	public ResultSetReader(Statement statement, ResultSet resultSet) {
		this.statement = statement;
		this.resultSet = resultSet;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	/** Moves to the next row; false after the last. */
	public boolean advance() throws SQLException {
		return resultSet != null && resultSet.next();
	}

	/** Whether the result set has a column of the label (case-insensitive). */
	public boolean hasColumn(String label) throws SQLException {
		if (labels == null) {
			labels = new HashSet<String>();
			ResultSetMetaData meta = resultSet.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				labels.add(meta.getColumnLabel(i).toUpperCase());
				labels.add(meta.getColumnName(i).toUpperCase());
			}
		}
		return labels.contains(label.toUpperCase());
	}

	public String getString(String label) throws SQLException {
		return hasColumn(label) ? resultSet.getString(label) : null;
	}

	/** The text of the column, or the default when the column is missing or null. */
	public String getStringOrDefault(String label, String defaultValue) throws SQLException {
		String value = getString(label);
		return value == null ? defaultValue : value;
	}

	public int getInt(String label) throws SQLException {
		return hasColumn(label) ? resultSet.getInt(label) : 0;
	}

	/** The number of the column, or the default when the column is missing or null. */
	public int getIntOrDefault(String label, int defaultValue) throws SQLException {
		if (!hasColumn(label)) {
			return defaultValue;
		}
		int value = resultSet.getInt(label);
		return resultSet.wasNull() ? defaultValue : value;
	}

	/** The column as a boolean: true, YES, Y or a non-zero number. */
	public boolean getBoolean(String label) throws SQLException {
		String value = getString(label);
		if (value == null) {
			return false;
		}
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("y")
				|| (value.length() > 0 && Character.isDigit(value.charAt(0)) && !value.matches("0+(\\.0*)?"));
	}

	public Timestamp getTimestamp(String label) throws SQLException {
		return hasColumn(label) ? resultSet.getTimestamp(label) : null;
	}

	public void close() throws SQLException {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}
}
