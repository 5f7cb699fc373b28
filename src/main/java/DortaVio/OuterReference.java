package DortaVio;

/**
 * A reference from a subquery to a column of an outer query.
 */
public interface OuterReference {
}
