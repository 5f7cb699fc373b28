package DortaVio;

import java.util.ArrayList;

/**
 * Reads, from the WHERE condition of a query on a table of the information schema, the database
 * and the object name the query asks for, so that only their metadata is read.
 */
final class SystemTableFilter implements NodeVisitor {
	private final String table;
	private String databaseName;
	private String filter;

	SystemTableFilter(String table) {
		this.table = table;
	}

	/** The database the query restricts the rows to, or null. */
	public String getDatabaseName() {
		return databaseName;
	}

	/** The table (or routine) name the query restricts the rows to, or null. */
	public String getFilter() {
		return filter;
	}

	@Override
	public void visitQuery(JoinVisitable query) throws SqlException {
		if (query.getWhere() == null) {
			return;
		}
		databaseName = valueOf(query.getWhere(), databaseColumn());
		filter = valueOf(query.getWhere(), nameColumn());
	}

	private String databaseColumn() {
		if ("SCHEMATA".equalsIgnoreCase(table)) {
			return "SCHEMA_NAME";
		}
		if ("ROUTINES".equalsIgnoreCase(table)) {
			return "ROUTINE_SCHEMA";
		}
		if ("PARAMETERS".equalsIgnoreCase(table)) {
			return "SPECIFIC_SCHEMA";
		}
		if ("proc".equalsIgnoreCase(table)) {
			return "db";
		}
		return "TABLE_SCHEMA";
	}

	private String nameColumn() {
		if ("PARAMETERS".equalsIgnoreCase(table)) {
			return "SPECIFIC_NAME";
		}
		if ("ROUTINES".equalsIgnoreCase(table)) {
			return "ROUTINE_NAME";
		}
		return "TABLE_NAME";
	}

	/** The one constant the condition compares the column with, or null when it names none or several. */
	private static String valueOf(Expression where, String column) {
		ArrayList<String> values = new ArrayList<String>();
		ColumnCatalog.findValues(where, values, column);
		return values.size() == 1 ? values.get(0) : null;
	}

	@Override
	public void visitNode(TableRef2 node) throws SqlException {
	}

	@Override
	public void visitSpec(Column column) throws SqlException {
	}

	@Override
	public void visitExpression(Expression expression) throws SqlException {
	}
}
