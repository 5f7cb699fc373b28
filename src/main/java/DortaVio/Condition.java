package DortaVio;

/**
 * A node of the tree the engine evaluates a query with: a filter, a value column or an
 * operator over rows. The kinds of nodes implement it and give their own operations.
 */
public interface Condition {
}
