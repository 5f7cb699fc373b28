package DortaVio;

import java.util.Collection;

/**
 * Helpers over collections.
 */
public final class ListUtils {

	private ListUtils() {
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return c != null && !c.isEmpty();
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
}
