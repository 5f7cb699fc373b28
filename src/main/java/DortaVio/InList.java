package DortaVio;

import java.util.List;

/**
 * The right side of an IN predicate as a list of value tuples.
 */
public interface InList {

	/** The tuples of the list (one value each for a plain IN). */
	List<List<AbstractSignatureNode>> getItems();

	/** The list as SQL text ("IN (...)"), or null when it is empty. */
	String getSqlText();
}
