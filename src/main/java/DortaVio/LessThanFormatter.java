package DortaVio;

/**
 * The lessthan formatter: whether the attribute value is less than the parameter; see {@link IsLessFormatter}.
 */
public class LessThanFormatter extends IsLessFormatter {
}
