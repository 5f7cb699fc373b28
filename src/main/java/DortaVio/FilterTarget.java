package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * One side of a filter being translated for the data source: the column it
 * names, or its value (several values for IN).
 */
public class FilterTarget {

	/** The text of the side: the column name or the value. */
	public String text;

	/** The column the side names, or null. */
	public ColumnInfo2 column;

	/** The values of an IN list. */
	public final List<String> values = new ArrayList<String>();

	public FilterTarget() {
	}

	public ColumnInfo2 getColumn() {
		return column;
	}

	public void setColumn(ColumnInfo2 column) {
		this.column = column;
	}

	public String getValue() {
		return text;
	}

	public void setValue(String text) {
		this.text = text;
	}

	public List<String> getValues() {
		return values;
	}

	public void addValue(String value) {
		values.add(value);
	}
}
