package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * The paths a streaming JSON reader is inside of for one kind of row (row paths or column
 * paths), the values collected for the row being read, and the rows completed and waiting to be
 * emitted. A row is complete when the reader leaves its outermost path.
 */
public class PathStack
{
	private final ArrayList<String> paths = new ArrayList<String>();
	private final LinkedList<String> names = new LinkedList<String>();
	private final LinkedList<HashMap> rows = new LinkedList<HashMap>();
	private HashMap current = new LinkedHashMap();
	private HashMap taken = new LinkedHashMap();
	private HashMap columnMap;
	private boolean ignoreEmpty;
	private int limit = -1;
	private int count;
	private String rowElement;
	private int index = -1;
	private char separator = '/';
	private String suffix = "";

	/** Forgets the paths, the collected values and the waiting rows. */
	public void reset()
	{
		paths.clear();
		names.clear();
		rows.clear();
		current = newValues();
		taken = new LinkedHashMap();
		count = 0;
	}

	/** When true, a column with an empty value is not collected. */
	public void setIgnoreEmpty(boolean value)
	{
		ignoreEmpty = value;
	}

	/** The most rows to complete (a negative limit for no limit). */
	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	/** The name given to the rows instead of the last step of their path. */
	public void setRowElement(String rowElement)
	{
		this.rowElement = rowElement;
	}

	/** The number given to the next row, appended to its name (a negative index for none). */
	public void setIndex(int index)
	{
		this.index = index;
	}

	/** The character that joins the steps of a column path below the row path. */
	public void setSeparator(char separator)
	{
		this.separator = separator;
	}

	/** The text appended to the name of each row. */
	public void setSuffix(String suffix)
	{
		this.suffix = suffix == null ? "" : suffix;
	}

	/** The positions of the columns: each following row carries every column of the map. */
	public void setColumnMap(HashMap map)
	{
		columnMap = map;
	}

	/** Whether the reader is inside a path of this stack. */
	public boolean isActive()
	{
		return !paths.isEmpty();
	}

	/** The innermost path entered. */
	public String current()
	{
		return paths.isEmpty() ? "" : paths.get(paths.size() - 1);
	}

	/** Enters a path; the outermost path starts a new row. */
	public void push(String path)
	{
		if (paths.isEmpty())
			current = newValues();
		paths.add(path);
	}

	/** Leaves the innermost path; leaving the outermost one completes the row. */
	public void pop()
	{
		if (paths.isEmpty())
			return;
		String path = paths.remove(paths.size() - 1);
		if (paths.isEmpty() && (limit < 0 || count < limit))
		{
			count++;
			names.add(nameOf(path));
			rows.add(current);
			current = newValues();
		}
	}

	/** Whether a completed row waits to be emitted. */
	public boolean hasNext()
	{
		return !rows.isEmpty();
	}

	/** Takes the next completed row: its values become {@link #getValues}; returns its name. */
	public String next()
	{
		taken = rows.removeFirst();
		return names.removeFirst();
	}

	/** The values of the row taken last by {@link #next}, by column name. */
	public HashMap getValues()
	{
		return taken;
	}

	/** Collects a value under the column its path names below the row path. */
	public void add(String path, String value)
	{
		add(path, columnOf(path), value);
	}

	/** Collects a value under a column name. */
	@SuppressWarnings("unchecked")
	public void add(String path, String name, String value)
	{
		if (ignoreEmpty && StringUtils.isNullOrEmpty(value))
			return;
		current.put(name, value);
	}

	@SuppressWarnings("unchecked")
	private HashMap newValues()
	{
		HashMap values = new LinkedHashMap();
		if (columnMap != null)
		{
			for (Object name : columnMap.keySet())
				values.put(name, null);
		}
		return values;
	}

	private String nameOf(String path)
	{
		String name = rowElement;
		if (StringUtils.isNullOrEmpty(name))
			name = path.substring(path.lastIndexOf('/') + 1);
		name += suffix;
		if (index >= 0)
			name += index++;
		return name;
	}

	/** The column name of a path: its steps below the outermost path, joined by the separator. */
	private String columnOf(String path)
	{
		String name = path;
		if (!paths.isEmpty())
		{
			String row = paths.get(0);
			if (name.startsWith(row + "/"))
				name = name.substring(row.length() + 1);
		}
		if (name.startsWith("/"))
			name = name.substring(1);
		return name.replace('/', separator);
	}
}
