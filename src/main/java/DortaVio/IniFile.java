package DortaVio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An INI configuration file: [sections] holding key=value lines; ';' and '#' start comments.
 * Section and key names are matched ignoring case; the keys keep their order.
 */
public class IniFile
{
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * Reads an INI file.
	 *
	 * @param path the file path
	 * @return the parsed file
	 * @throws Exception when the file cannot be read
	 */
	public static IniFile load(String path) throws Exception
	{
		IniFile ini = new IniFile();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
		try
		{
			Map<String, String> current = null;
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.length() > 0 && line.charAt(0) == '\uFEFF')
				{
					line = line.substring(1).trim();
				}
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
				{
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]"))
				{
					String name = line.substring(1, line.length() - 1).trim().toLowerCase();
					current = ini.sections.get(name);
					if (current == null)
					{
						current = new LinkedHashMap<String, String>();
						ini.sections.put(name, current);
					}
					continue;
				}
				if (current == null)
				{
					continue;
				}
				int eq = line.indexOf('=');
				String key = eq < 0 ? line : line.substring(0, eq).trim();
				String value = eq < 0 ? "" : line.substring(eq + 1).trim();
				if (value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"')
				{
					value = value.substring(1, value.length() - 1);
				}
				current.put(key, value);
			}
		}
		finally
		{
			reader.close();
		}
		return ini;
	}

	public boolean hasSection(String section)
	{
		return section != null && sections.containsKey(section.toLowerCase());
	}

	/**
	 * The value of a key of a section, or null when there is none.
	 */
	public String getValue(String section, String key)
	{
		Map<String, String> s = section == null ? null : sections.get(section.toLowerCase());
		if (s == null || key == null)
		{
			return null;
		}
		for (Map.Entry<String, String> e : s.entrySet())
		{
			if (e.getKey().equalsIgnoreCase(key))
			{
				return e.getValue();
			}
		}
		return null;
	}

	/**
	 * The keys of a section in file order, or null when the section does not exist.
	 */
	public Vector getKeys(String section)
	{
		Map<String, String> s = section == null ? null : sections.get(section.toLowerCase());
		if (s == null)
		{
			return null;
		}
		return new Vector<String>(s.keySet());
	}
}
