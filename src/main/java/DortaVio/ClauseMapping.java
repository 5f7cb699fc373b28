package DortaVio;

/**
 * An expression of a query mapped to the clause it is applied in.
 */
public class ClauseMapping {

	/** The clause. */
	public ClauseType clauseType;

	/** The expression. */
	public AbstractSignatureNode expression;

	public ClauseMapping(ClauseType clauseType, AbstractSignatureNode expression) {
		this.clauseType = clauseType;
		this.expression = expression;
	}
}
