package DortaVio;

/**
 * Finds the position of a column by its lower-case name.
 */
public interface NameLookup {

	/** The position of the column, or -1 when there is none of that name. */
	int indexOf(String name);
}
