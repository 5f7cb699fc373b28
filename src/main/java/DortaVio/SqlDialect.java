package DortaVio;

/**
 * The SQL dialect that functions and expressions are evaluated for.
 */
public interface SqlDialect {
}
