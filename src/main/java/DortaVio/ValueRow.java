package DortaVio;

import java.util.HashMap;
import java.util.Vector;

/**
 * The data of a row an item carries: the positions of its columns by name, the values in that
 * order, whether the row was changed, and what the row was made from.
 */
public class ValueRow {
	private final boolean changed;
	private final HashMap columnIndex;
	private final Vector values;
	private final Object source;

	public ValueRow(boolean changed, HashMap columnIndex, Vector values, Object source) {
		this.changed = changed;
		this.columnIndex = columnIndex == null ? new HashMap() : columnIndex;
		this.values = values == null ? new Vector() : values;
		this.source = source;
	}

	public boolean isChanged() {
		return this.changed;
	}

	public HashMap getColumnIndex() {
		return this.columnIndex;
	}

	public Vector getValues() {
		return this.values;
	}

	public Object getSource() {
		return this.source;
	}

	/** The value of the column of a name, or null when the row has no such column. */
	public Object getValue(String name) {
		Object pos = this.columnIndex.get(name);
		if (pos == null && name != null) {
			pos = this.columnIndex.get(name.toLowerCase());
		}
		if (!(pos instanceof Integer)) {
			return null;
		}
		int i = ((Integer) pos).intValue();
		return i < this.values.size() ? this.values.get(i) : null;
	}
}
