package DortaVio;

import java.util.ArrayList;

/**
 * Follows a nested JSON value (object or array) that a row reader keeps as one column: it is
 * started for a column name (or path), is told the objects and arrays that open and close in it
 * and the values inside them, and writes them back as JSON text. The value is complete when the
 * outermost object or array closes.
 */
public class ObjectDepthTracker
{
	private String name;
	private final StringBuilder text = new StringBuilder();
	/** For each open container: true for an object, false for an array. */
	private final ArrayList<Boolean> objects = new ArrayList<Boolean>();
	/** For each open container: whether it has a member already (a comma comes first). */
	private final ArrayList<Boolean> filled = new ArrayList<Boolean>();
	private boolean opened;
	private boolean enabled = true;
	private boolean allowEmpty = true;
	private boolean skipEmpty;

	/** Whether the tracker is used (when not, names are not started). */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/** Whether an empty object or array ({} or []) is a value (else the value is empty). */
	public void setAllowEmpty(boolean allowEmpty)
	{
		this.allowEmpty = allowEmpty;
	}

	/** Whether null values are left out of the text. */
	public void setSkipEmpty(boolean skipEmpty)
	{
		this.skipEmpty = skipEmpty;
	}

	/** Starts following a value for a column name or path. */
	public void start(String name)
	{
		if (!enabled)
			return;
		clear();
		this.name = name;
	}

	public void pushName(String name)
	{
		start(name);
	}

	/** Whether no value is followed. */
	public boolean isEmpty()
	{
		return name == null;
	}

	/** Whether the outermost object or array of the value has closed. */
	public boolean isComplete()
	{
		return name != null && opened && objects.isEmpty();
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return name;
	}

	/** The JSON text of the value. */
	public String getValue()
	{
		String value = text.toString();
		if (!allowEmpty && (value.equals("{}") || value.equals("[]")))
			return "";
		return value;
	}

	/** Forgets the value. */
	public void clear()
	{
		name = null;
		text.setLength(0);
		objects.clear();
		filled.clear();
		opened = false;
	}

	public void clearRow()
	{
		clear();
	}

	/** Writes what comes before a member or item: a comma, and the name inside an object. */
	private void separate(String memberName)
	{
		int top = objects.size() - 1;
		if (top < 0)
			return;
		if (filled.get(top).booleanValue())
			text.append(',');
		filled.set(top, Boolean.TRUE);
		if (objects.get(top).booleanValue() && memberName != null)
			text.append('"').append(JsonEscaper.escape(memberName)).append("\":");
	}

	private void open(String memberName, boolean object)
	{
		if (name == null)
			return;
		separate(memberName);
		text.append(object ? '{' : '[');
		objects.add(Boolean.valueOf(object));
		filled.add(Boolean.FALSE);
		opened = true;
	}

	private void close(boolean object)
	{
		if (name == null || objects.isEmpty())
			return;
		text.append(object ? '}' : ']');
		objects.remove(objects.size() - 1);
		filled.remove(filled.size() - 1);
	}

	/** An object opens, as the member of a name (or as an item of an array). */
	public void beginObject(String memberName)
	{
		open(memberName, true);
	}

	public void pushObject(String memberName)
	{
		open(memberName, true);
	}

	/** An array opens, as the member of a name (or as an item of an array). */
	public void beginArray(String memberName)
	{
		open(memberName, false);
	}

	public void pushArray(String memberName)
	{
		open(memberName, false);
	}

	public void endObject()
	{
		close(true);
	}

	public void popObject()
	{
		close(true);
	}

	public void endArray()
	{
		close(false);
	}

	public void popArray()
	{
		close(false);
	}

	/** A value (raw JSON text) of a member (or, with an empty name, of an array item). */
	public void addValue(String memberName, String value)
	{
		if (name == null || objects.isEmpty())
			return;
		if (value == null && skipEmpty)
			return;
		separate(memberName == null || memberName.length() == 0 ? null : memberName);
		text.append(value == null ? "null" : value);
	}
}
