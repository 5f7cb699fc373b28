package DortaVio;

/**
 * A literal used as a select item.
 */
public interface LiteralColumn {
}
