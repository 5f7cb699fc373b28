package DortaVio;

/**
 * A query used as an expression: it gives one value from the rows of its query.
 */
public interface QueryExpression {

	/**
	 * The value of the expression from the rows of its query.
	 * @param reader the rows of the query
	 * @return the value
	 * @throws Exception when the rows cannot be read
	 */
	JsonKey evaluate(ResultSetWrapper reader) throws Exception;
}
