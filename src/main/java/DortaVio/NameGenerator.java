package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes table and column names from the paths of a document (/json/orders/items): the names
 * below the root, without array indexes, joined with a separator.
 */
public class NameGenerator
{
	private NameGenerator()
	{
	}

	private static List<String> segments(String path)
	{
		List<String> result = new ArrayList<String>();
		if (path == null)
			return result;
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length; i++)
		{
			String p = parts[i];
			int bracket = p.indexOf('[');
			if (bracket >= 0)
				p = p.substring(0, bracket);
			if (p.length() == 0 || p.equals("*"))
				continue;
			if (result.isEmpty() && p.equals("json") && i <= 1)
				continue;
			result.add(p);
		}
		return result;
	}

	private static String join(List<String> names, String separator)
	{
		StringBuilder sb = new StringBuilder();
		for (String n : names)
		{
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(n);
		}
		return sb.toString();
	}

	/**
	 * The name of the table at a path: for a repeated element its own name, else the names of
	 * the path joined with the separator.
	 */
	public static String generateName(String path, String separator, boolean repeatPath)
	{
		List<String> names = segments(path);
		if (names.isEmpty())
			return "json";
		if (repeatPath)
			return names.get(names.size() - 1);
		return join(names, separator);
	}

	/**
	 * A name that differs for every path: the names of the whole path joined with the separator
	 * (with fullPath), or the last two names.
	 */
	public static String generateUniqueName(String path, String separator, boolean repeatPath, boolean fullPath)
	{
		List<String> names = segments(path);
		if (names.isEmpty())
			return "json";
		if (fullPath || names.size() < 2)
			return join(names, separator);
		return names.get(names.size() - 2) + separator + names.get(names.size() - 1);
	}
}
