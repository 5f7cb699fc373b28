package DortaVio;

/**
 * The marker of the objects that hold the context a provider runs in.
 */
public interface ContextHolder {
}
