package DortaVio;

import java.util.List;

/**
 * What the WHERE builder asks the data source's dialect: how much of the
 * query it supports, which elements of a clause it does not, and the value
 * of constant expressions.
 */
public interface PlanningContext extends QueryContext {

	/** How much of the query the source runs. */
	ClauseStatus getPushdownStatus();

	boolean supportsWhere();

	boolean supportsOrderBy();

	/** True when the source takes LIMIT with the given offset. */
	boolean supportsLimit(int offset);

	boolean supportsOffset();

	/** The elements of a clause the source does not support. */
	List<Object> getUnsupportedElements(ClauseType clause);

	/** The value of a constant expression (a BooleanValue for conditions). */
	Object evaluate(AbstractSignatureNode expression) throws Exception;
}
