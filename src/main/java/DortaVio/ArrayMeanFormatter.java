package DortaVio;

/**
 * The arraymean formatter: the mean of the numeric values of an array attribute; see {@link ArrayAverageFormatter}.
 */
public class ArrayMeanFormatter extends ArrayAverageFormatter {
}
