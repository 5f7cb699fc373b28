package DortaVio;

/**
 * Visits the parts of a statement: its tables, its nodes, its select items
 * and its criteria.
 */
public interface StatementVisitor {

	void visitStatement(TableRef2 statement) throws Exception;

	void visitNode(JoinVisitable item) throws Exception;

	void visitItem(Column item) throws Exception;

	void visitSource(Expression expression) throws Exception;
}
