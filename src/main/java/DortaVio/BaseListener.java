package DortaVio;

/**
 * Marker interface shared by the engine's listener interfaces.
 */
public interface BaseListener {
}
