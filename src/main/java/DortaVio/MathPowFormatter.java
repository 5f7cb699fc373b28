package DortaVio;

/**
 * The mathpow formatter: the attribute value raised to the power of the parameter; see {@link PowFormatter}.
 */
public class MathPowFormatter extends PowFormatter {
}
