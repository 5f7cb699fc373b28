package DortaVio;

/**
 * Base of the listeners that receive query results.
 */
public interface ResultListener {
}
