package DortaVio;

import java.util.HashSet;
import java.util.Set;

/**
 * The table aliases visible in a scope of a query.
 */
public class ScopeContext {

	private final Set<String> aliases = new HashSet<String>();

	public ScopeContext() {
	}

	public void add(String alias) {
		if (alias != null)
			aliases.add(alias.toLowerCase());
	}

	public boolean contains(String alias) {
		return alias != null && aliases.contains(alias.toLowerCase());
	}
}
