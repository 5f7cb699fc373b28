package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The environment a path pattern or a signature is matched in: the path of the current element,
 * its attributes, and the namespaces declared in scope (declaration name xmlns or xmlns:prefix,
 * and URI).
 */
public class TokenMatcher
{
	private final String path;
	private final List<String[]> attributes = new ArrayList<String[]>();
	private final List<String[]> namespaces = new ArrayList<String[]>();

	public TokenMatcher(String path)
	{
		this.path = path == null ? "" : path;
	}

	/** The path of the current element. */
	public String getPath()
	{
		return path;
	}

	public void addAttribute(String name, String value)
	{
		attributes.add(new String[] {name, value == null ? "" : value});
	}

	/** Declares a namespace in scope ("" prefix for the default namespace). */
	public void addNamespace(String prefix, String uri)
	{
		String name = prefix == null || prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix;
		namespaces.add(new String[] {name, uri == null ? "" : uri});
	}

	/** Writes the value of an attribute of the current element; false when it has none of that name. */
	public boolean lookup(String name, ByteBuilder value)
	{
		for (String[] a : attributes)
		{
			if (a[0].equals(name))
			{
				value.append(a[1]);
				return true;
			}
		}
		return false;
	}

	/** Adds the names of the namespace declarations in scope (xmlns, xmlns:prefix). */
	public void collectNames(StringList names)
	{
		for (String[] ns : namespaces)
			names.appendElement(ns[0]);
	}

	/** Adds the URIs of the namespaces in scope. */
	public void collectNamespaces(StringList uris)
	{
		for (String[] ns : namespaces)
			uris.appendElement(ns[1]);
	}

	/** Writes the URI of a namespace declaration name; false when it is not in scope. */
	public boolean matchName(String name, ByteBuilder value)
	{
		for (String[] ns : namespaces)
		{
			if (ns[0].equals(name))
			{
				value.append(ns[1]);
				return true;
			}
		}
		return false;
	}

	/** Writes the prefix of a namespace URI in scope; false when no prefix maps to it. */
	public boolean matchValue(String uri, ByteBuilder value)
	{
		for (String[] ns : namespaces)
		{
			if (ns[1].equals(uri))
			{
				value.append(ns[0].length() > 6 ? ns[0].substring(6) : "");
				return true;
			}
		}
		return false;
	}
}
