package DortaVio;

/**
 * Tells whether two conditions whose names already agree stand for the same
 * thing: the same object, equal objects, or objects of one class with the
 * same text.
 */
public final class ConditionMatcher {

	private ConditionMatcher() {
	}

	public static boolean match(Object a, Object b) {
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		if (a.equals(b))
			return true;
		return a.getClass() == b.getClass() && String.valueOf(a).equals(String.valueOf(b));
	}
}
