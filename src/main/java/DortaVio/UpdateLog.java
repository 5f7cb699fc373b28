package DortaVio;

import java.util.HashMap;
import java.util.Map;

/**
 * The rows of a result set updated or inserted through it and not read back yet, by row position.
 */
public class UpdateLog {
	private final Map<Integer, Object[]> rows = new HashMap<Integer, Object[]>();

	public void put(int rowIndex, Object[] values) {
		rows.put(Integer.valueOf(rowIndex), values);
	}

	public Object[] get(int rowIndex) {
		return rows.get(Integer.valueOf(rowIndex));
	}

	public boolean has(int rowIndex) {
		return rows.containsKey(Integer.valueOf(rowIndex));
	}

	public void remove(int rowIndex) {
		rows.remove(Integer.valueOf(rowIndex));
	}
}
