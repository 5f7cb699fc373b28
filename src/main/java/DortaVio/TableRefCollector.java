package DortaVio;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;

/**
 * Helpers over statement trees: the tables a statement reads (through joins, sub-queries and
 * unions), picking nodes with a matcher, the temporary table of a bulk operation, and the
 * engine value and SQL type of Java values.
 */
public final class TableRefCollector {
	/** The suffix of the temporary table that holds the rows of a bulk operation. */
	public static final String TEMP_SUFFIX = "#TEMP";

	private TableRefCollector() {
	}

	/**
	 * The tables a statement reads or writes: its tables and joined tables, and those of its
	 * sub-queries and UNION parts (sub-queries in FROM are not tables themselves).
	 * @param statement statement
	 * @return the tables in the order met
	 */
	public static ColumnList<TableRef2> collect(JoinVisitable statement) {
		ColumnList<TableRef2> result = new ColumnList<TableRef2>();
		addTables(statement, result);
		return result;
	}

	private static void addTables(JoinVisitable statement, ColumnList<TableRef2> result) {
		if (statement == null) {
			return;
		}
		for (TableRef2 t : statement.getTables()) {
			if (t.hasSubquery()) {
				addTables(t.getSubquery(), result);
			} else {
				result.add(t);
			}
		}
		addTables(statement.getWhere(), result);
		for (Column c : statement.getColumns()) {
			addTables(c, result);
		}
		if (statement instanceof Clause) {
			Clause q = (Clause) statement;
			addTables(q.getHaving(), result);
			for (JoinItem j : q.getJoins()) {
				addTables(j.getCondition(), result);
			}
			addTables(q.getUnion(), result);
		} else if (statement instanceof UpdateStatement) {
			UpdateStatement u = (UpdateStatement) statement;
			if (u.getFromTable() != null) {
				result.add(u.getFromTable());
			}
			if (u.getJoin() != null) {
				result.add(u.getJoin().getTable());
			}
		} else if (statement instanceof SelectQuery) {
			addTables(((SelectQuery) statement).getSource(), result);
		} else if (statement instanceof ParsedStatement.CommandNode) {
			addTables(((ParsedStatement.CommandNode) statement).getSource(), result);
		}
	}

	private static void addTables(AbstractSignatureNode node, ColumnList<TableRef2> result) {
		if (node == null) {
			return;
		}
		if (node instanceof RowExpression) {
			Relation r = ((RowExpression) node).getSource();
			addTables(r, result);
		} else if (node instanceof ExistsExpression) {
			addTables(((ExistsExpression) node).getQuery(), result);
		} else if (node instanceof NegatedBooleanExpression) {
			addTables(((NegatedBooleanExpression) node).getInner(), result);
		} else if (node instanceof Expression) {
			for (AbstractSignatureNode child : ((Expression) node).children()) {
				addTables(child, result);
			}
		} else if (node instanceof Column) {
			for (AbstractSignatureNode child : ((Column) node).children()) {
				addTables(child, result);
			}
		}
	}

	/**
	 * Adds the items the matcher scores 0 or more to the target, in order.
	 * @param source candidates
	 * @param target list the matches are added to
	 * @param matcher matcher
	 */
	public static <T> void collect(Collection<? extends T> source, Collection<? super T> target, NodeMatcher<T> matcher) {
		for (T item : source) {
			if (matcher.score(item) >= 0) {
				target.add(item);
			}
		}
	}

	/**
	 * Adds the items the ranker ranks 0 or more to the target, in order.
	 * @param source candidates
	 * @param target list the matches are added to
	 * @param ranker ranker
	 */
	public static <T> void collect(Collection<? extends T> source, Collection<? super T> target, ColumnRanker<T> ranker) {
		for (T item : source) {
			if (ranker.rank(item) >= 0) {
				target.add(item);
			}
		}
	}

	/**
	 * The temporary table that holds the rows of a bulk INSERT or UPDATE of a table: the table's
	 * name with "#TEMP".
	 * @param table target table
	 * @return the temporary table
	 */
	public static TableRef2 getTempTable(TableRef2 table) {
		String name = StringUtils.unquote(table.getName()) + TEMP_SUFFIX;
		return new TableRef2(table.getCatalog(), table.getSchema(), name, name);
	}

	/**
	 * The engine value of a Java value: its kind follows the Java type.
	 * @param value value (null gives the NULL value)
	 * @return the value with its kind
	 */
	public static Range toRange(Object value) {
		if (value == null) {
			return new Range(DataType.NULL, null);
		}
		if (value instanceof Range) {
			return (Range) value;
		}
		if (value instanceof String) {
			return new Range(DataType.STRING, value);
		}
		if (value instanceof Boolean) {
			return new Range(DataType.BOOLEAN, value);
		}
		if (value instanceof Integer) {
			return new Range(DataType.INTEGER, value);
		}
		if (value instanceof Long) {
			return new Range(DataType.LONG, value);
		}
		if (value instanceof Short) {
			return new Range(DataType.SHORT, value);
		}
		if (value instanceof Byte) {
			return new Range(DataType.BYTE, value);
		}
		if (value instanceof Float) {
			return new Range(DataType.FLOAT, value);
		}
		if (value instanceof Double) {
			return new Range(DataType.DOUBLE, value);
		}
		if (value instanceof BigDecimal) {
			return new Range(DataType.DECIMAL, value);
		}
		if (value instanceof Number) {
			return new Range(DataType.NUMBER, value);
		}
		if (value instanceof Date) {
			return new Range(DataType.DATETIME, value);
		}
		return new Range(DataType.STRING, value.toString());
	}

	/**
	 * The SQL type name of a JDBC type, as written in CREATE TABLE.
	 * @param jdbcType java.sql.Types code
	 * @return type name
	 */
	public static String toSqlType(int jdbcType) {
		switch (jdbcType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "BOOLEAN";
		case Types.TINYINT:
			return "TINYINT";
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.INTEGER:
			return "INTEGER";
		case Types.BIGINT:
			return "BIGINT";
		case Types.REAL:
			return "REAL";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "DOUBLE";
		case Types.NUMERIC:
		case Types.DECIMAL:
			return "DECIMAL";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
			return "DATETIME";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "VARBINARY";
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return "LONGVARCHAR";
		default:
			return "VARCHAR";
		}
	}
}
