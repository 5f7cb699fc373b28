package DortaVio;

/**
 * Base of the store interfaces.
 */
public interface BaseStore {
}
