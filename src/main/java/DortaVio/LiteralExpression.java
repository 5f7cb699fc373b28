package DortaVio;

/**
 * An expression made of a literal only.
 */
public interface LiteralExpression {
}
