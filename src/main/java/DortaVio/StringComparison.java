package DortaVio;

/**
 * Comparison of strings as SQL compares them: ignoring case, NULL first.
 */
public final class StringComparison {

	private StringComparison() {
	}

	public static int compare(String a, String b) {
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareToIgnoreCase(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return compare(a, b) == 0;
	}
}
