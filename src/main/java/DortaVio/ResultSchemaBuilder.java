package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Works out the columns of the result of a query: from the column definitions a service reported,
 * or from the select list resolved against the columns of the tables it reads (by table alias).
 */
final class ResultSchemaBuilder {
	private ResultSchemaBuilder() {
	}

	/**
	 * The columns of a table from the definitions a service reported: columns as they are (put on the
	 * table), any other definition as a text column named by it.
	 */
	static ColumnInfo2[] buildColumns(Connection2 connection, String table, List definitions) {
		ColumnInfo2[] columns = new ColumnInfo2[definitions.size()];
		for (int i = 0; i < columns.length; i++) {
			Object definition = definitions.get(i);
			if (definition instanceof ColumnInfo2) {
				ColumnInfo2 column = (ColumnInfo2) definition;
				columns[i] = new ColumnInfo2(i, connection.getCatalog(), connection.getSchema(), table, table,
						column.getName(), column.getLabel(), column.getSqlType(), column.getColumnSize(),
						column.getColumnSize(), 0, false, true, false, true, false, false, false, null, null, null);
			} else {
				String name = String.valueOf(definition);
				columns[i] = new ColumnInfo2(i, table, table, name, name, java.sql.Types.VARCHAR, 2000);
			}
		}
		return columns;
	}

	/** The select list of a query of the given columns of a table (qualified with the table when asked). */
	static Clause buildClause(ColumnInfo2[] columns, TableRef2 table, boolean qualified, JoinVisitable source)
			throws SqlException {
		List<String> names = new ArrayList<String>();
		for (ColumnInfo2 column : columns) {
			names.add(column.getName());
		}
		return buildQuery(names, table.getTable(), qualified).getSelectClause();
	}

	/** A query of the given columns of a table (qualified with the table when asked). */
	static ParsedStatement buildStatement(ResultColumnList columns, String table, boolean qualified,
			JoinVisitable source) throws SqlException {
		List<String> names = new ArrayList<String>();
		for (ColumnInfo2 column : columns.getColumns()) {
			names.add(column.getName());
		}
		return buildQuery(names, table, qualified);
	}

	private static ParsedStatement buildQuery(List<String> names, String table, boolean qualified)
			throws SqlException {
		StringBuilder sql = new StringBuilder("SELECT ");
		if (names.isEmpty()) {
			sql.append("*");
		}
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			if (qualified) {
				sql.append("[").append(table).append("].");
			}
			sql.append("[").append(names.get(i)).append("]");
		}
		sql.append(" FROM [").append(table).append("]");
		return ParsedStatement.parse(sql.toString());
	}

	/**
	 * The columns of the select list, each found among the columns of its table (by table alias, or in
	 * all tables when it names none); "*" stands for all of them. A column no table has (an expression,
	 * or any column of a schema-free source) is text.
	 */
	static ResultColumnList resolveColumns(Connection2 connection, JoinVisitable select,
			Hashtable<String, ResultColumnList> tables, boolean schemaFree) throws SqlException {
		List<ColumnInfo2> result = new ArrayList<ColumnInfo2>();
		for (Column column : select.getColumns()) {
			String qualifier = column.getQualifier();
			if (column instanceof SqlFunction) {
				for (String alias : tables.keySet()) {
					if (qualifier == null || alias.equalsIgnoreCase(qualifier)) {
						for (ColumnInfo2 found : tables.get(alias).getColumns()) {
							result.add(new ColumnInfo2(result.size(), found));
						}
					}
				}
				continue;
			}
			String name = column.getName();
			String label = column.hasAlias() ? column.getAlias() : name;
			ColumnInfo2 found = null;
			for (String alias : tables.keySet()) {
				if (qualifier != null && !alias.equalsIgnoreCase(qualifier)) {
					continue;
				}
				for (ColumnInfo2 candidate : tables.get(alias).getColumns()) {
					if (StringUtils.equalsIgnoreCase(candidate.getName(), name)) {
						found = candidate;
						break;
					}
				}
				if (found != null) {
					break;
				}
			}
			if (found != null) {
				result.add(new ColumnInfo2(result.size(), found.getCatalog(), found.getSchema(), found.getTable(),
						found.getTableAlias(), found.getName(), label, found.getSqlType(), found.getColumnSize(),
						found.getPrecision(), found.getScale(), false, true, false, true, !schemaFree, false, false,
						null, null, null));
			} else {
				result.add(new ColumnInfo2(result.size(), qualifier, qualifier, name, label, java.sql.Types.VARCHAR,
						2000));
			}
		}
		return new ResultColumnList(result.toArray(new ColumnInfo2[result.size()]));
	}
}
