package DortaVio;

/**
 * Gives the accessors of the computed columns of a query (subqueries, expressions), which work out
 * their types.
 */
public interface AccessFactory {

	/** The accessor of a computed column. */
	ColumnAccess forColumn(Column column);

	/** What can be worked out of a computed column. */
	interface ColumnAccess {

		/** The type of the column's values in a context of evaluation. */
		ColumnTypeInfo evaluateType(EvalContext context) throws Exception;
	}
}
