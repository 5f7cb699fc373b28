package DortaVio;

/**
 * Markers the push-down analysis puts among the unsupported parts of a
 * query for clauses the source runs only in part.
 */
public enum ClauseMarker {
	PARTIAL_WHERE, PARTIAL_GROUP_BY
}
