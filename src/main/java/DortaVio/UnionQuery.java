package DortaVio;

/**
 * A query made of two queries combined with UNION.
 */
public interface UnionQuery {

	JoinVisitable getLeft();

	JoinVisitable getRight();
}
