package DortaVio;

import java.util.HashMap;
import java.util.Vector;

/**
 * A row a row source hands on: a property bag whose columnar part (the key index and the values)
 * is the row itself, with the marks the pagers set on it.
 */
public class ResultRow extends PropertyBag {
	private boolean flagged;
	private boolean generated;
	private boolean open;

	public ResultRow() {
	}

	/** The positions of the columns, by name. */
	public HashMap getKeyIndex() {
		return getColumnIndex();
	}

	public void setColumnIndexes(HashMap<String, Integer> index) {
		setColumnIndex(index);
	}

	public void setColumns(HashMap index) {
		setColumnIndex(index);
	}

	/** 0 when the row has no value of the name, 1 for a single value, 2 for a list of values. */
	public int getAttributeKind(String name) {
		int count = valueCount(name);
		return count == 0 ? 0 : count == 1 ? 1 : 2;
	}

	/** The values of the row, to hand to a sink. */
	public Vector getFields() {
		return getValues();
	}

	/** The column positions of the row, to hand to a sink with its values. */
	public HashMap getMeta() {
		return getKeyIndex() == null ? new HashMap() : getKeyIndex();
	}

	/** A row holds data unless it is a special (marker) row. */
	public boolean isDataRow() {
		return !isSpecial();
	}

	public boolean isFlagged() {
		return this.flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isGenerated() {
		return this.generated;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	public boolean isOpen() {
		return this.open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
