package DortaVio;

import java.util.HashMap;
import java.util.Map;

/**
 * The rows of a result set updated or inserted through it, as the data source gave them back, by row
 * position: every value of such a row is set.
 */
public class UpdateLog {
	private final Map<Integer, ValueSet> rows = new HashMap<Integer, ValueSet>();

	public void put(int rowIndex, Object[] values) {
		boolean[] set = new boolean[values.length];
		java.util.Arrays.fill(set, true);
		rows.put(Integer.valueOf(rowIndex), new ValueSet(set, values));
	}

	public ValueSet get(int rowIndex) {
		return rows.get(Integer.valueOf(rowIndex));
	}

	public boolean has(int rowIndex) {
		return rows.containsKey(Integer.valueOf(rowIndex));
	}

	public void remove(int rowIndex) {
		rows.remove(Integer.valueOf(rowIndex));
	}
}
