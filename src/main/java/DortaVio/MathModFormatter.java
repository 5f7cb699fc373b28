package DortaVio;

/**
 * The mathmod formatter: the remainder of the attribute value divided by the parameter; see {@link ModulusFormatter}.
 */
public class MathModFormatter extends ModulusFormatter {
}
