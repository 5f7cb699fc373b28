package DortaVio;

/**
 * The greaterthan formatter: whether the attribute value is greater than the parameter; see {@link IsGreaterFormatter}.
 */
public class GreaterThanFormatter extends IsGreaterFormatter {
}
