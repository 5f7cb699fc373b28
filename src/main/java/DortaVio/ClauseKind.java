package DortaVio;

/**
 * The clause of a query an expression belongs to.
 */
public enum ClauseKind {
	NONE,
	SELECT,
	CRITERIA,
	GROUPBY,
	HAVING,
	ORDERBY
}
