/*
 * A fixed name and value pair with a list of entries that starts empty and is filled by callers.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;

final class NamedList
{
	public NamedList(String name, String value) {
		this.name = name;
		this.value = value;
		entries = new ArrayList<>();
	}

	public final String name;
	public final String value;
	public List<ListEntry> entries;
}
