package DortaVio;

/**
 * Compares names the way SQL does: ignoring case, NULL first.
 */
public final class ValueComparator {

	private ValueComparator() {
	}

	public static int compare(String a, String b) {
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareToIgnoreCase(b);
	}
}
