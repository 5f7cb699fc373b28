package DortaVio;

/**
 * Picks nodes of a statement tree: either by scoring candidates (0 for a
 * match, lower is better, negative for no match) or by matching a node
 * against the node that replaces it.
 */
public interface NodeMatcher<T> {

	/** The score of a candidate: 0 for an exact match, negative for none. */
	default int score(T candidate) {
		return candidate == null ? -1 : 0;
	}

	/** True when node a is matched by node b. */
	default boolean matches(Node a, Node b) {
		return a == b || (a != null && a.equals(b));
	}

	/** What replaces node a (a itself when nothing does). */
	default Node replace(Node a, Node b) {
		return a;
	}
}
