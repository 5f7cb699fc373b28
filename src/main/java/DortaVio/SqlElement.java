package DortaVio;

/**
 * A part of a statement that can be written back as SQL text.
 */
public interface SqlElement {
}
