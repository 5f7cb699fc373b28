package DortaVio;

/**
 * Base of the query classes.
 */
class QueryBase {
}
