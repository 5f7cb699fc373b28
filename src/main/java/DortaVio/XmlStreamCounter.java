package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The names of the elements an XML reader is inside, outermost first, with the position of
 * each among the earlier siblings of the same name (0 for the first, 1 for the second...).
 */
public class XmlStreamCounter
{
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Integer> counts = new ArrayList<Integer>();
	/** For each open level (and one for the document), the number of children seen by name. */
	private final ArrayList<HashMap<String, Integer>> children = new ArrayList<HashMap<String, Integer>>();

	public XmlStreamCounter()
	{
		children.add(new HashMap<String, Integer>());
	}

	public void push(String name)
	{
		HashMap<String, Integer> siblings = children.get(children.size() - 1);
		Integer seen = siblings.get(name);
		int count = seen == null ? 0 : seen.intValue();
		siblings.put(name, count + 1);
		names.add(name);
		counts.add(count);
		children.add(new HashMap<String, Integer>());
	}

	/** Leaves the innermost element and returns its name (null when there is none). */
	public String pop()
	{
		if (names.isEmpty())
			return null;
		children.remove(children.size() - 1);
		counts.remove(counts.size() - 1);
		return names.remove(names.size() - 1);
	}

	public String get(int index)
	{
		return names.get(index);
	}

	/** The position of the element at a level among its earlier siblings of the same name; 0 when there is no such level. */
	public int countAt(int index)
	{
		if (index < 0 || index >= counts.size())
			return 0;
		return counts.get(index);
	}

	/** The position of the innermost element among its earlier siblings of the same name. */
	public int currentCount()
	{
		return countAt(counts.size() - 1);
	}

	public int size()
	{
		return names.size();
	}

	public void clear()
	{
		names.clear();
		counts.clear();
		children.clear();
		children.add(new HashMap<String, Integer>());
	}

	/** The path of the elements: /a/b/c. */
	public String getPath()
	{
		StringBuilder sb = new StringBuilder();
		for (String n : names)
			sb.append('/').append(n);
		return sb.toString();
	}
}
