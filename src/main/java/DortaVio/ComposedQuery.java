package DortaVio;

/**
 * A query made of two queries (a UNION, INTERSECT or EXCEPT): its left and right queries.
 */
public interface ComposedQuery {

	JoinVisitable getLeft();

	JoinVisitable getRight();
}
