package DortaVio;

/**
 * Visits the parts of a query: tables, joins, statements, columns and expressions. A visitor
 * implements the visits it needs; the others let the part pass.
 */
public interface QueryVisitor {

	default void visit(TableName table) throws SqlException {
	}

	default void visit(ColumnMetaOptions statement) throws SqlException {
	}

	default void visit(Column column) throws SqlException {
	}

	default void visit(Expression expression) throws SqlException {
	}

	default void visitTableRef(TableRef2 table) throws SqlException {
	}

	default void visitJoin(JoinVisitable statement) throws SqlException {
	}

	default void visitColumn(Column column) throws SqlException {
	}

	default void visitExpression(Expression expression) throws SqlException {
	}
}
