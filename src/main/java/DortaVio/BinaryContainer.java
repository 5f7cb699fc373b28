package DortaVio;

/**
 * Base of the objects that hold binary data.
 */
public interface BinaryContainer {
}
