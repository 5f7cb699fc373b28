package DortaVio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parameters bound to a statement, in their order: named parameters with their values, or the
 * parameter nodes of a statement's tree.
 */
public class ColumnList2 implements Iterable<Object> {
	private final List<Object> items;

	public ColumnList2() {
		this.items = new ArrayList<Object>();
	}

	public ColumnList2(int capacity) {
		this.items = new ArrayList<Object>(capacity);
	}

	public void add(Param parameter) {
		this.items.add(parameter);
	}

	public void add(ColumnDefinition parameter) {
		this.items.add(parameter);
	}

	/** The parameter at a position. */
	public Param get(int index) {
		return (Param) this.items.get(index);
	}

	/** The item at a position, whatever its kind. */
	public Object getItem(int index) {
		return this.items.get(index);
	}

	/** The items as parameters, in their order. */
	public List<Param> params() {
		List<Param> result = new ArrayList<Param>(this.items.size());
		for (Object item : this.items) {
			result.add((Param) item);
		}
		return result;
	}

	public int size() {
		return this.items.size();
	}

	public boolean isEmpty() {
		return this.items.isEmpty();
	}

	public void clear() {
		this.items.clear();
	}

	@Override
	public Iterator<Object> iterator() {
		return this.items.iterator();
	}
}
