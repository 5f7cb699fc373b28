package DortaVio;

/**
 * The split formatter: a token of the attribute value, counted from the left; see {@link StringSplitFormatter}.
 */
public class SplitFormatter extends StringSplitFormatter {
}
