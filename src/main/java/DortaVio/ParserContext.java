package DortaVio;

import java.util.Vector;

/**
 * A node of a parsed script: its element name, attributes ({@link ItemEntry}), text, children and
 * position in the source. <code>node</code> holds what the engine compiled the element to
 * ({@link ScriptOutput} for <code>rsb:script</code>, {@link ItemEntry} for <code>rsb:info</code>...).
 */
public class ParserContext
{
	public ParserContext parent;
	public QualifiedName name;
	public Vector attributes;
	public Vector items;
	public Vector links;
	public Vector children = new Vector();
	public StringBuilder builder = new StringBuilder();
	public Workbook workbook;
	public ScriptFile source;
	public Object node;
	public ScriptStatement element;
	public int currentLine;
	public int location;
	public int position;

	public ParserContext(ParserContext parent, QualifiedName name, Vector attributes, Vector links, int line, int column, Workbook workbook, int position)
	{
		this.parent = parent;
		this.name = name;
		this.attributes = attributes == null ? new Vector() : attributes;
		this.items = this.attributes;
		this.links = links;
		this.currentLine = line;
		this.location = line;
		this.position = position;
		this.workbook = workbook;
		if (workbook instanceof ScriptFile)
			this.source = (ScriptFile)workbook;
	}

	public ParserContext getParent()
	{
		return parent;
	}

	/** The element name as written (prefix:local). */
	public String getTag()
	{
		return name == null ? "" : name.fullName;
	}

	public String getLocalName()
	{
		return name == null ? "" : name.localName;
	}

	public String getDisplayName()
	{
		return "<" + getTag() + ">";
	}

	public Vector getChildren()
	{
		return children;
	}

	public int childCount()
	{
		return children.size();
	}

	public ParserContext getChild(int index)
	{
		return index < 0 || index >= children.size() ? null : (ParserContext)children.get(index);
	}

	public ParserContext child(int index)
	{
		return getChild(index);
	}

	public void addChild(ParserContext child)
	{
		child.parent = this;
		children.add(child);
	}

	/** The value of an attribute (case-insensitive name), or null. */
	public String getAttribute(String attrName)
	{
		for (int i = 0; i < attributes.size(); i++)
		{
			ItemEntry e = (ItemEntry)attributes.get(i);
			if (e.getName().equalsIgnoreCase(attrName))
				return e.getValue();
		}
		return null;
	}

	public boolean hasAttribute(String attrName)
	{
		return getAttribute(attrName) != null;
	}

	public String getText()
	{
		return builder.toString();
	}
}
