package DortaVio;

/**
 * Base of the helpers that apply a keystream to data.
 */
public abstract class KeystreamBase {
}
