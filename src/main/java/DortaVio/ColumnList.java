package DortaVio;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ordered list of the items of a statement: columns, expressions, tables, joins or values.
 * @param <T> item type
 */
public class ColumnList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public ColumnList() {
		super();
	}

	public ColumnList(int capacity) {
		super(capacity);
	}

	public ColumnList(Collection<? extends T> items) {
		super(items);
	}

	/** The number of items. */
	public int getCount() {
		return size();
	}
}
