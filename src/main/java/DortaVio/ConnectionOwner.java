package DortaVio;

/**
 * A condition that owns the expression it was built from and the join it
 * belongs to.
 */
public interface ConnectionOwner {

	/** The expression the condition was built from. */
	Expression getConnection();

	/** The join the condition belongs to, or null for a WHERE condition. */
	JoinItem getStatementOptions();

	/** The join the condition belongs to. */
	default JoinItem getJoin() {
		return getStatementOptions();
	}

	/** The expression the condition was built from, as a node. */
	default AbstractSignatureNode getCondition() {
		return (AbstractSignatureNode) (Object) getConnection();
	}
}
