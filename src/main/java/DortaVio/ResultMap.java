package DortaVio;

import java.util.Collection;
import java.util.List;

/**
 * The groups a join stage collects while it reads its rows, by key.
 */
public interface ResultMap {

	/** The groups in the order they were created. */
	Collection<GroupRow> values();

	/** The groups still pending. */
	Collection<GroupRow> getGroups();

	boolean isEmpty();

	void clear();

	/** Adds the row of a new group. */
	void addGroup(BooleanOption key, ScopedNodeList row);

	/** The row of the group with the given key, or null. */
	GroupRow getGroup(BooleanOption key);

	/**
	 * Ends a pass: the emitted groups (by key) are marked so, or all groups
	 * are dropped when the list is null.
	 */
	void finish(List<Object> emitted);
}
