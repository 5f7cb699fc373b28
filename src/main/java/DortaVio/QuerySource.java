package DortaVio;

/**
 * Where the columns of a query come from (a table, a subquery, a function).
 */
public interface QuerySource {
}
