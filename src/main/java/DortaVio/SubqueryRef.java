package DortaVio;

/**
 * The right side of an IN predicate over a subquery whose values are
 * collected before the outer query runs.
 */
public interface SubqueryRef {
}
