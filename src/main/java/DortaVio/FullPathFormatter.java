package DortaVio;

/**
 * The fullpath formatter: the absolute path of the path of the attribute value; see {@link GetFullPathFormatter}.
 */
public class FullPathFormatter extends GetFullPathFormatter {
}
