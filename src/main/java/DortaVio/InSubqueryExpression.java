package DortaVio;

/**
 * An IN predicate over the result of a subquery.
 */
public interface InSubqueryExpression extends SubqueryExpression {
}
