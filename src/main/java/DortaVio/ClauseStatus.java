package DortaVio;

/**
 * How much of a query a data source can run itself: none of it, part of it, or all of it.
 */
public enum ClauseStatus {
	None,
	Partial,
	Complete
}
