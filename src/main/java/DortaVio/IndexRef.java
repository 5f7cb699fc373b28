package DortaVio;

/**
 * Reference to the current index of a connection.
 */
class IndexRef {
}
