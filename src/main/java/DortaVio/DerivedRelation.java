package DortaVio;

/**
 * A query over the result of a subquery in its FROM clause.
 */
public interface DerivedRelation {

	/** The subquery the query reads from. */
	Relation getSource();
}
