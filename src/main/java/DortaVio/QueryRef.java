package DortaVio;

/**
 * Reference to the current query of a connection.
 */
class QueryRef {
}
