package DortaVio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * An item of the script engine: a named set of attributes, each holding one or more values.
 * Attribute names are case-insensitive; a name ending in '#' is an array, and
 * <code>name#2</code> addresses its second value (<code>name#</code> with set appends).
 */
public class ParameterSet
{
	private String name;
	/** The item this one was made from (itself for an item made directly). */
	public ParameterSet source = this;
	private final LinkedHashMap<String, Attribute> attrs = new LinkedHashMap<String, Attribute>();

	private static class Attribute
	{
		String name;
		List<String> values = new ArrayList<String>();

		Attribute(String name)
		{
			this.name = name;
		}
	}

	public ParameterSet()
	{
		this("");
	}

	public ParameterSet(String name)
	{
		this.name = name == null ? "" : name;
	}

	/** Whether attribute names are matched with case (items match them without case by default). */
	private boolean caseSensitive;

	/**
	 * An unnamed item.
	 * @param caseSensitive whether attribute names are matched with case (false: without, as by default)
	 */
	public ParameterSet(boolean caseSensitive)
	{
		this("");
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Makes an item of a row: each column of the row (by its position in the column index)
	 * becomes an attribute holding the column's value.
	 */
	public ParameterSet(String name, ValueRow row)
	{
		this(name);
		java.util.TreeMap<Integer, String> columns = new java.util.TreeMap<Integer, String>();
		for (Object e : row.getColumnIndex().entrySet())
		{
			Map.Entry entry = (Map.Entry)e;
			if (entry.getValue() instanceof Integer)
				columns.put((Integer)entry.getValue(), String.valueOf(entry.getKey()));
		}
		Vector values = row.getValues();
		for (Map.Entry<Integer, String> c : columns.entrySet())
		{
			Object value = c.getKey() < values.size() ? values.get(c.getKey()) : null;
			set(c.getValue(), value == null ? null : value.toString());
		}
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	private String key(String name)
	{
		return name == null ? "" : caseSensitive ? name : name.toLowerCase();
	}

	/**
	 * Returns the attribute for a name, resolving name#n to the array name#, and a plain name
	 * that is not set to the array of that name.
	 */
	private Attribute find(String attr)
	{
		Attribute a = attrs.get(key(attr));
		if (a == null && attr != null)
		{
			int hash = attr.lastIndexOf('#');
			if (hash > 0 && hash < attr.length() - 1)
				a = attrs.get(key(attr.substring(0, hash + 1)));
			else if (hash < 0)
				a = attrs.get(key(attr + "#"));
		}
		return a;
	}

	/** The index (0-based) addressed by name#n, or -1. */
	private static int indexOf(String attr)
	{
		int hash = attr == null ? -1 : attr.lastIndexOf('#');
		if (hash > 0 && hash < attr.length() - 1)
		{
			try
			{
				return Integer.parseInt(attr.substring(hash + 1)) - 1;
			}
			catch (NumberFormatException e)
			{
				return -1;
			}
		}
		return -1;
	}

	/** Gets the (first) value of an attribute, or null when it is not set. */
	public String getValue(String attr)
	{
		Attribute a = find(attr);
		if (a == null || a.values.isEmpty())
			return null;
		int index = indexOf(attr);
		if (index >= 0)
			return index < a.values.size() ? a.values.get(index) : null;
		return a.values.get(0);
	}

	/** Gets the value of an attribute; with emptyIfMissing an unset attribute gives "". */
	public String getValue(String attr, boolean emptyIfMissing)
	{
		String v = getValue(attr);
		return v == null && emptyIfMissing ? "" : v;
	}

	public String get(String attr)
	{
		return getValue(attr);
	}

	/** Gets the n-th (0-based) value of an attribute. */
	public String getValueAt(String attr, int index)
	{
		Attribute a = find(attr);
		if (a == null || index < 0 || index >= a.values.size())
			return null;
		return a.values.get(index);
	}

	public Vector<String> getValueList(String attr, boolean all)
	{
		Vector<String> result = new Vector<String>();
		Attribute a = find(attr);
		if (a != null)
		{
			int index = indexOf(attr);
			if (index >= 0 && !all)
			{
				if (index < a.values.size())
					result.add(a.values.get(index));
			}
			else
				result.addAll(a.values);
		}
		return result;
	}

	public String[] getValues(String attr)
	{
		Vector<String> list = getValueList(attr, true);
		return list.toArray(new String[list.size()]);
	}

	public int countValues(String attr)
	{
		Attribute a = find(attr);
		return a == null ? 0 : a.values.size();
	}

	public int getCount(String attr)
	{
		return countValues(attr);
	}

	public boolean contains(String attr)
	{
		return find(attr) != null;
	}

	/**
	 * Sets an attribute. For an array name (ending in '#') the value is appended; for name#n
	 * the n-th value is replaced; otherwise the attribute gets this single value.
	 */
	public void set(String attr, String value)
	{
		if (attr == null)
			return;
		if (attr.endsWith("#"))
		{
			add(attr, value);
			return;
		}
		int index = indexOf(attr);
		if (index >= 0)
		{
			String arrayName = attr.substring(0, attr.lastIndexOf('#') + 1);
			Attribute a = attrs.get(key(arrayName));
			if (a == null)
			{
				a = new Attribute(arrayName);
				attrs.put(key(arrayName), a);
			}
			while (a.values.size() <= index)
				a.values.add("");
			a.values.set(index, value);
			return;
		}
		Attribute a = attrs.get(key(attr));
		if (a == null)
		{
			a = new Attribute(attr);
			attrs.put(key(attr), a);
		}
		a.values.clear();
		a.values.add(value);
	}

	public void put(String attr, String value)
	{
		set(attr, value);
	}

	public void setValue(String attr, String value)
	{
		set(attr, value);
	}

	/** Appends a value to an attribute. */
	public void add(String attr, String value)
	{
		Attribute a = attrs.get(key(attr));
		if (a == null)
		{
			a = new Attribute(attr);
			attrs.put(key(attr), a);
		}
		a.values.add(value);
	}

	/** Removes the attributes whose names match the pattern (wildcards '*'). */
	public void remove(String pattern)
	{
		for (String k : findKeys(pattern))
			attrs.remove(key(k));
	}

	public void removeAll(String pattern)
	{
		remove(pattern);
	}

	/** Removes the attribute of exactly this name (no wildcards). */
	public void removeAttribute(String attr)
	{
		attrs.remove(key(attr));
	}

	public void clear()
	{
		attrs.clear();
	}

	/** The names of the attributes matching a pattern ('*' matches any run of characters). */
	public Vector<String> findKeys(String pattern)
	{
		Vector<String> result = new Vector<String>();
		String p = pattern == null ? "*" : key(pattern);
		for (Map.Entry<String, Attribute> e : attrs.entrySet())
		{
			if (StringUtils.wildcardMatch(p, e.getKey()))
				result.add(e.getValue().name);
		}
		return result;
	}

	public Vector<String> matchKeys(String pattern)
	{
		return findKeys(pattern);
	}

	public Vector<String> listKeys(String pattern)
	{
		return findKeys(pattern);
	}

	public Vector<String> getNames(String pattern)
	{
		return findKeys(pattern);
	}

	/** The attribute names, all of them when the pattern is null; with stripPrefix without "prefix:". */
	public Vector getColumnNames(String pattern, boolean stripPrefix)
	{
		Vector result = new Vector();
		for (String n : findKeys(pattern == null ? "*" : pattern))
		{
			int colon = n.indexOf(':');
			result.add(stripPrefix && colon >= 0 ? n.substring(colon + 1) : n);
		}
		return result;
	}

	/** Copies the attributes of another item; with overwrite existing attributes are replaced. */
	public void copyFrom(ParameterSet other, boolean overwrite)
	{
		if (other == null)
			return;
		for (Attribute a : other.attrs.values())
		{
			if (!overwrite && attrs.containsKey(key(a.name)))
				continue;
			Attribute copy = new Attribute(a.name);
			copy.values.addAll(a.values);
			attrs.put(key(a.name), copy);
		}
	}

	/** Appends all the values of another item. */
	public void addAll(ParameterSet other)
	{
		if (other == null)
			return;
		for (Attribute a : other.attrs.values())
			for (String v : a.values)
				add(a.name, v);
	}

	/** The number of attributes. */
	public int size()
	{
		return attrs.size();
	}

	/** Copies the attributes into a new property bag. */
	public PropertyBag toPropertyBag() throws SqlException
	{
		PropertyBag bag = PropertyBagFactory.create();
		for (Attribute a : attrs.values())
			for (int i = 0; i < a.values.size(); i++)
				bag.setValueAt(a.name, a.values.get(i), i);
		return bag;
	}

	/** Makes an item of the values of a property bag. */
	public static ParameterSet fromPropertyBag(String name, PropertyBag bag) throws SqlException
	{
		ParameterSet item = new ParameterSet(name);
		if (bag != null)
			item.addFrom(bag);
		return item;
	}

	/**
	 * Appends the values of a property bag to the attributes of this item: its named values, and
	 * the columns of its columnar form (the rows an operation such as a select pushes; a null
	 * column is left out).
	 */
	public void addFrom(PropertyBag bag) throws SqlException
	{
		for (Object key : bag.keyNames())
		{
			String attr = (String)key;
			for (int i = 0; i < bag.valueCount(attr); i++)
				add(attr, bag.valueAt(attr, i));
		}
		for (String column : bag.getNames())
		{
			String value = bag.contains(column) ? null : bag.valueAt(column, 0);
			if (value != null)
				add(column, value);
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(name).append('{');
		for (Attribute a : attrs.values())
			sb.append(a.name).append('=').append(a.values).append(' ');
		return sb.append('}').toString();
	}
}
