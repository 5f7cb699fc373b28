package DortaVio;

/**
 * An operand that stands for a statement parameter.
 */
public interface ParameterNode {
}
