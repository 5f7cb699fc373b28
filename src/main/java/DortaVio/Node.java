package DortaVio;

/**
 * An element of a parsed SQL statement tree.
 */
public interface Node {

	/** A copy of the element and of the elements under it. */
	Object clone();
}
