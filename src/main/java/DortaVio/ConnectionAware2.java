package DortaVio;

/**
 * A query object bound to its connection, held with its SQL text.
 */
public interface ConnectionAware2 {
}
