package DortaVio;

import java.util.ArrayList;

/**
 * The names of the elements an XML reader is inside, outermost first.
 */
public class XmlStreamCounter
{
	private final ArrayList<String> names = new ArrayList<String>();

	public void push(String name)
	{
		names.add(name);
	}

	/** Leaves the innermost element and returns its name (null when there is none). */
	public String pop()
	{
		return names.isEmpty() ? null : names.remove(names.size() - 1);
	}

	public String get(int index)
	{
		return names.get(index);
	}

	public int size()
	{
		return names.size();
	}

	public void clear()
	{
		names.clear();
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
