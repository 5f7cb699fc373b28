package DortaVio;

/**
 * Visits the items of a statement.
 */
public interface SqlVisitor {

	void visit(JoinVisitable item) throws Exception;
}
