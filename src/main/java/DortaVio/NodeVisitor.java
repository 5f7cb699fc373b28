package DortaVio;

/**
 * Visits the parts of a statement tree: tables, statements, columns and expressions.
 */
public interface NodeVisitor {

	void visitNode(TableRef2 node) throws SqlException;

	void visitQuery(JoinVisitable query) throws SqlException;

	void visitSpec(Column column) throws SqlException;

	void visitExpression(Expression expression) throws SqlException;
}
