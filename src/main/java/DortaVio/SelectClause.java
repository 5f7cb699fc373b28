package DortaVio;

/**
 * A SELECT that the data source runs as it is.
 */
public interface SelectClause {
}
