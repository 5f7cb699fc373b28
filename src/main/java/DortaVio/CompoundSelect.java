package DortaVio;

/**
 * Two SELECTs combined (UNION, INTERSECT, EXCEPT).
 */
public interface CompoundSelect {

	Relation getLeft();

	Relation getRight();
}
