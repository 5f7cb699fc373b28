package DortaVio;

/**
 * A query made of two queries combined (UNION, INTERSECT, EXCEPT).
 */
public interface CompoundRelation {

	Relation getLeft();

	Relation getRight();
}
