package DortaVio;

/**
 * The mathround formatter: the attribute value rounded to a number of decimal places; see {@link RoundFormatter}.
 */
public class MathRoundFormatter extends RoundFormatter {
}
