package DortaVio;

/**
 * A CAST expression used as a select item.
 */
public interface CastColumn {
}
