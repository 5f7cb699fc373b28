package DortaVio;

/**
 * A value stored for an option in an option mapping.
 */
public interface OptionValue {
}
