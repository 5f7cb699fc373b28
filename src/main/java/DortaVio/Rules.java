package DortaVio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The names of the normalization rules applied to a parsed statement.
 */
public final class Rules {

	private final List<String> names;

	private Rules(List<String> names) {
		this.names = names;
	}

	public static Rules of(String[] names) {
		List<String> list = new ArrayList<String>();
		if (names != null)
			Collections.addAll(list, names);
		return new Rules(list);
	}

	public List<String> getNames() {
		return names;
	}

	public boolean contains(String name) {
		for (String n : names) {
			if (n.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
}
