package DortaVio;

import java.util.Hashtable;

/**
 * Comparisons of the text values of in-memory filters.
 */
public final class ComparisonUtils {

	private ComparisonUtils() {
	}

	/**
	 * Compares a filter operand with a cell value: as numbers when both are
	 * numbers, else as text ignoring case (the context may say
	 * "CaseSensitive"="true"). NULL sorts first.
	 */
	public static int compare(String operand, String value, Hashtable ctx) {
		if (operand == null)
			return value == null ? 0 : 1;
		if (value == null)
			return -1;
		try {
			return Double.compare(Double.parseDouble(value.trim()), Double.parseDouble(operand.trim()));
		} catch (NumberFormatException e) {
			// text comparison
		}
		boolean caseSensitive = ctx != null && "true".equalsIgnoreCase(String.valueOf(ctx.get("CaseSensitive")));
		return caseSensitive ? value.compareTo(operand) : value.compareToIgnoreCase(operand);
	}
}
