package DortaVio;

/**
 * The mathsub formatter: the attribute value minus the parameters; see {@link SubtractFormatter}.
 */
public class MathSubFormatter extends SubtractFormatter {
}
