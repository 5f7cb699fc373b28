package DortaVio;

/**
 * Visits the parts of a statement tree: tables, statements, columns and expressions.
 */
public interface NodeVisitor {

	/** Visits a table name that is not a table reference of a statement; by default it passes. */
	default void visitTable(TableName table) throws SqlException {
	}

	void visitNode(TableRef2 node) throws SqlException;

	void visitQuery(JoinVisitable query) throws SqlException;

	void visitSpec(Column column) throws SqlException;

	void visitExpression(Expression expression) throws SqlException;
}
