package DortaVio;

import java.util.Set;

/**
 * Lookups over the references of conditions and tables.
 */
public final class Refs {

	private Refs() {
	}

	/** The first operand in the tree of the condition that is in the set, or null. */
	public static StatusFlags find(Condition condition, Set<StatusFlags> set) {
		if (condition == null || condition.getChildren() == null)
			return null;
		for (StatusFlags child : condition.getChildren()) {
			if (set.contains(child))
				return child;
			StatusFlags found = find(child, set);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The key a table is registered under: its alias, else its name, in lower case. */
	public static String tableKey(TableRef2 table) {
		String key = table.getAlias() != null ? table.getAlias() : table.getName();
		return key == null ? "" : key.toLowerCase();
	}
}
