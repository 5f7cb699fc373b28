package DortaVio;

/**
 * Marker interface.
 */
public interface ProviderContext extends ContextHolder {
}
