/*
 * Wraps a JDBC ResultSet so that values can be read by column label without regard to case. The
 * labels are captured once at construction. Each getter resolves the requested name against them
 * and returns its default when no label matches; otherwise it reads the current row. Callers call
 * advance to move to each row and close to release the result set and its statement.
 */
package DortaVio;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Crosscutting class for iterating over a resultset
 */
public class MetaDataResultSet {
	private ResultSet resultSet = null;
	private List<String> columnNames = null;	
	private int rowIndex = -1;
	private Statement statement;
	
	public MetaDataResultSet(ResultSet resultSet) throws Exception {
		this(null, resultSet);
	}
	
	public MetaDataResultSet(Statement stmt, ResultSet resultSet) throws Exception {
		this.resultSet = resultSet;
		this.statement = stmt;
		loadColumnNames();
	}
	
	private void loadColumnNames() throws Exception {
		columnNames = new ArrayList<String>();
		ResultSetMetaData meta = resultSet.getMetaData();
		int count = meta.getColumnCount();
		// JDBC column indexes start at 1; labels are collected, so aliases given in the query
		// match.
		for (int i=1; i<=count; i++) {
			columnNames.add(meta.getColumnLabel(i));
		}
	}
	
	public boolean advance() throws Exception {
		rowIndex += 1;
		return resultSet.next();
	}
	
	public void close() throws Exception {
		// An error closing the result set propagates, but an error closing the statement is
		// ignored.
		resultSet.close();
		try {
			if (statement != null)
				statement.close();
		} catch(Exception e) {
			// ignore
		}
	}
	
	public String getString(String columnName) throws Exception {
		return getStringOrDefault(columnName, null);
	}
	
	public String getStringOrDefault(String columnName, String defaultValue) throws Exception {
		columnName = resolveColumn(columnName);
		if (StringUtils.isNullOrEmpty(columnName))
				return defaultValue;

		return StringUtils.ifEmpty(resultSet.getString(columnName), defaultValue);
	}
	
	public boolean getBoolean(String columnName) throws Exception {
		return getBooleanOrDefault(columnName, false);
	}
	
	public boolean getBooleanOrDefault(String columnName, boolean defaultValue) throws Exception {
		columnName = resolveColumn(columnName);
		if (StringUtils.isNullOrEmpty(columnName))
				return defaultValue;

		// Only an unknown column yields defaultValue here; a SQL NULL is read by getBoolean as
		// false.
		return resultSet.getBoolean(columnName);
	}
	
	public int getInt(String columnName) throws Exception {
		// Unknown columns and SQL NULL both read as -1.
		return getIntOrDefault(columnName, -1);
	}
	
	public int getIntOrDefault(String columnName, int defaultValue) throws Exception {
		columnName = resolveColumn(columnName);
		if (StringUtils.isNullOrEmpty(columnName))
				return defaultValue;

		// getInt returns 0 for a SQL NULL, so the value is checked as an object first to return
		// defaultValue instead.
		Object value = resultSet.getObject(columnName);
		if (value == null)
				return defaultValue;

		return resultSet.getInt(columnName);
	}
	
	public Object getObject(String columnName) throws Exception {
		columnName = resolveColumn(columnName);
		if (StringUtils.isNullOrEmpty(columnName))
			return null;

		return resultSet.getObject(columnName);
	}
	
	private String resolveColumn(String columnName) throws Exception {
		if ((columnNames == null) || (StringUtils.isNullOrEmpty(columnName)))
				return null;

		// An exact match is tried first, then a case-insensitive scan that returns the stored
		// label, so "name" resolves to "Name"; a null or empty name resolves to null.
		if (columnNames.contains(columnName))
			return columnName;

		for (int i=0; i<columnNames.size(); i++)
			if (StringUtils.equalsIgnoreCase(columnNames.get(i), columnName))
				return columnNames.get(i);

		return null;		
	}
}
