package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A row of the script engine and of the row sources: named values (a name may hold several),
 * matched without case and kept in the order they were set, and the columnar form of the row (a
 * map from column name to position, and the values in that order), with the marks the pagers
 * set on it.
 */
public class ResultRow {
	private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
	private final HashMap<String, List<String>> values = new HashMap<String, List<String>>();
	private HashMap columnIndex;
	private Vector rowValues;
	private Vector rows;
	private Vector list;
	private HashMap map;
	private boolean special;
	private boolean batchRow;
	private boolean complete;
	private boolean insert;
	private boolean isNew;
	private boolean modified;
	private boolean flag;
	private String key;
	private boolean flagged;
	private boolean generated;
	private boolean open;

	public ResultRow() {
	}

	private static String keyOf(String name) {
		return name == null ? "" : name.toLowerCase();
	}

	private List<String> valuesOf(String name) {
		return this.values.get(keyOf(name));
	}

	// named values

	/** Sets the only value of a name. */
	public void set(String name, String value) {
		String key = keyOf(name);
		if (!this.names.containsKey(key)) {
			this.names.put(key, name);
		}
		List<String> list = new ArrayList<String>();
		list.add(value);
		this.values.put(key, list);
	}

	public void put(String name, String value) {
		set(name, value);
	}

	/** Sets the only value of a name given as any object: its text, or null. */
	public void put(String name, Object value) {
		set(name, value == null ? null : String.valueOf(value));
	}

	public void setValue(String name, String value) {
		set(name, value);
	}

	public void setString(String name, String value) {
		set(name, value);
	}

	public void setProperty(String name, String value) {
		set(name, value);
	}

	public void setAttribute(String name, String value) {
		set(name, value);
	}

	/** Adds a value to the values of a name. */
	public void add(String name, String value) {
		String key = keyOf(name);
		List<String> list = this.values.get(key);
		if (list == null) {
			this.names.put(key, name);
			list = new ArrayList<String>();
			this.values.put(key, list);
		}
		list.add(value);
	}

	/** Sets the value at a position of a name, growing its values when needed. */
	public void setValueAt(String name, String value, int index) {
		String key = keyOf(name);
		List<String> list = this.values.get(key);
		if (list == null) {
			this.names.put(key, name);
			list = new ArrayList<String>();
			this.values.put(key, list);
		}
		while (list.size() <= index) {
			list.add(null);
		}
		list.set(index, value);
	}

	/** The first value of a name, or null. */
	public String get(String name) {
		return valueAt(name, 0);
	}

	public String getValue(String name) {
		return valueAt(name, 0);
	}

	public String getString(String name) {
		return valueAt(name, 0);
	}

	public String getProperty(String name) {
		return valueAt(name, 0);
	}

	public String getAttribute(String name) {
		return valueAt(name, 0);
	}

	/** The value at a position of a name, or null. */
	public String valueAt(String name, int index) {
		List<String> list = valuesOf(name);
		if (list == null && index == 0) {
			return columnValue(name);
		}
		if (list == null || index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	/** The value of a name in the columnar form of the row (a list of values is joined with commas), or null. */
	private String columnValue(String name) {
		boolean hasValues = this.rowValues != null || this.rows != null;
		Integer position = this.columnIndex == null || !hasValues ? null : (Integer) this.columnIndex.get(name);
		if (position == null && this.columnIndex != null && hasValues) {
			for (Object key : this.columnIndex.keySet()) {
				if (String.valueOf(key).equalsIgnoreCase(name)) {
					position = (Integer) this.columnIndex.get(key);
				}
			}
		}
		return position == null ? null : positionValue(position.intValue());
	}

	/** The value at a position of the columnar form of the row (a list of values is joined with commas), or null. */
	private String positionValue(int position) {
		Vector source = this.rowValues != null ? this.rowValues : this.rows;
		if (position < 0 || position >= source.size()) {
			return null;
		}
		Object value = source.get(position);
		if (value instanceof List) {
			StringBuilder joined = new StringBuilder();
			for (Object item : (List) value) {
				if (item != null) {
					joined.append(joined.length() > 0 ? "," : "").append(item);
				}
			}
			return joined.toString();
		}
		return value == null ? null : value.toString();
	}

	public String getValue(String name, int index) {
		return valueAt(name, index);
	}

	public String getAt(String name, int index) {
		return valueAt(name, index);
	}

	/** The number of values of a name. */
	public int valueCount(String name) {
		List<String> list = valuesOf(name);
		return list == null ? 0 : list.size();
	}

	public int getValueCount(String name) {
		return valueCount(name);
	}

	public int count(String name) {
		return valueCount(name);
	}

	public boolean contains(String name) {
		return this.values.containsKey(keyOf(name));
	}

	/** The names, in the order they were set. */
	public String[] keys() {
		return this.names.values().toArray(new String[this.names.size()]);
	}

	public String[] getKeys() {
		return keys();
	}

	/** The names that match a pattern where '*' stands for any text ("info:*"). */
	public String[] keys(String pattern) {
		List<String> result = new ArrayList<String>();
		for (String name : this.names.values()) {
			if (pattern == null || matches(pattern.toLowerCase(), name.toLowerCase())) {
				result.add(name);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public Vector keyNames() {
		return new Vector(this.names.values());
	}

	private static boolean matches(String pattern, String text) {
		int star = pattern.indexOf('*');
		if (star < 0) {
			return pattern.equals(text);
		}
		String head = pattern.substring(0, star);
		String rest = pattern.substring(star + 1);
		if (!text.startsWith(head)) {
			return false;
		}
		if (rest.length() == 0) {
			return true;
		}
		for (int i = head.length(); i <= text.length(); i++) {
			if (matches(rest, text.substring(i))) {
				return true;
			}
		}
		return false;
	}

	/** Removes the names that match a pattern, or all names when it is null. */
	public void clear(String pattern) {
		for (String name : keys(pattern)) {
			String key = keyOf(name);
			this.names.remove(key);
			this.values.remove(key);
		}
	}

	// columnar form of a row

	/** The positions of the columns, by name. */
	public HashMap getColumnIndex() {
		return this.columnIndex;
	}

	public void setColumnIndex(HashMap columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void setKeyIndex(HashMap columnIndex) {
		this.columnIndex = columnIndex;
	}

	public HashMap getIndex() {
		return this.columnIndex;
	}

	public void setIndex(HashMap columnIndex) {
		this.columnIndex = columnIndex;
	}

	public HashMap getColumnMap() {
		return this.columnIndex;
	}

	public void setColumnMap(HashMap columnIndex) {
		this.columnIndex = columnIndex;
	}

	public HashMap getOrdinals() {
		return this.columnIndex == null ? new HashMap() : this.columnIndex;
	}

	public HashMap getParams() {
		return this.columnIndex;
	}

	/** The column names, in the order of their positions. */
	public List<String> getNames() {
		List<String> result = new ArrayList<String>();
		if (this.columnIndex == null) {
			return result;
		}
		String[] ordered = new String[this.columnIndex.size()];
		for (Object entry : this.columnIndex.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			int pos = ((Integer) e.getValue()).intValue();
			if (pos >= 0 && pos < ordered.length) {
				ordered[pos] = (String) e.getKey();
			}
		}
		for (String name : ordered) {
			if (name != null) {
				result.add(name);
			}
		}
		return result;
	}

	public List<String> getColumnNames() {
		return getNames();
	}

	/** The values of the row, in the order of the column positions. */
	public Vector getValues() {
		return this.rowValues == null ? new Vector() : this.rowValues;
	}

	public void setValues(Vector values) {
		this.rowValues = values;
	}

	/** The value of the column at a position. */
	public Object getValue(int index) {
		if (this.rowValues == null && this.rows != null && this.columnIndex != null) {
			return positionValue(index);
		}
		return this.rowValues == null || index < 0 || index >= this.rowValues.size() ? null
				: this.rowValues.get(index);
	}

	/** The rows of a page, each a vector of values. */
	public Vector getRows() {
		return this.rows == null ? new Vector() : this.rows;
	}

	public void setRows(Vector rows) {
		this.rows = rows;
	}

	public Vector getList() {
		return this.list;
	}

	public void setList(Vector list) {
		this.list = list;
	}

	public HashMap getMap() {
		return this.map;
	}

	public void setMap(HashMap map) {
		this.map = map;
	}

	// flags

	public boolean isSpecial() {
		return this.special;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public boolean isBatchRow() {
		return this.batchRow;
	}

	public void setBatchRow(boolean batchRow) {
		this.batchRow = batchRow;
	}

	public boolean isComplete() {
		return this.complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isInsert() {
		return this.insert;
	}

	public void setInsert(boolean insert) {
		this.insert = insert;
	}

	public boolean isNew() {
		return this.isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isModified() {
		return this.modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** The names of the item, in the order they were set. */
	public List<String> getEntries() {
		return new ArrayList<String>(this.names.values());
	}

	/** The key of the item (the name of the object it describes), or null. */
	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isFlag() {
		return this.flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	// row marks

	/** An empty row with the same column positions. */
	public ResultRow newRow() {
		ResultRow row = new ResultRow();
		row.setColumnIndex(getColumnIndex());
		return row;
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
