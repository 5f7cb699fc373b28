package DortaVio;

/**
 * A constant in an expression, with its value.
 */
public interface LiteralNode {

	Object getValue();
}
