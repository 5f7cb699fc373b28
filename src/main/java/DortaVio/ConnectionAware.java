package DortaVio;

/**
 * An object that result iterators can be attached to, to reach the
 * connection they run for.
 */
public interface ConnectionAware {
}
