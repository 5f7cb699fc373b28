package DortaVio;

/**
 * The kinds of table references of a FROM clause.
 */
public enum TableKind {
	/** A named table. */
	SimpleTable,
	/** Tables joined inside parentheses. */
	NestedJoin,
	/** A subquery or view. */
	NestedQuery
}
