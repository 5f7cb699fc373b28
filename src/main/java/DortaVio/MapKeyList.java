package DortaVio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The keys of a map as a list that can be sorted and read by position.
 */
public class MapKeyList {
	private final List<String> keys = new ArrayList<String>();

	public MapKeyList(Map<?, ?> map) {
		if (map != null) {
			for (Object key : map.keySet()) {
				keys.add(String.valueOf(key));
			}
		}
	}

	/** Sorts the keys (without case). */
	public void sort() {
		Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int index) {
		return keys.get(index);
	}
}
