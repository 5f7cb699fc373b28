package DortaVio;

/**
 * A predicate over the result of a subquery (EXISTS, IN (SELECT ...)).
 */
public interface SubqueryExpression {

	/** The subquery. */
	JoinVisitable getStatement();
}
