package DortaVio;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A streaming XML parser. Input may come whole ({@link #parse(String)}, {@link #parse(InputStream)},
 * {@link #inputString}) or in pieces ({@link #input} and then {@link #finish}); the parser
 * reports elements, text, CDATA sections, comments and processing instructions to its listener
 * as soon as they are complete: {@link ParseListener} events (startElement, characters,
 * endElement...) or, for an {@link XmlHandler}, its onStartElement/onCharacters/onEndElement
 * events. During a start event the attributes of the element are available
 * ({@link #getAttrCount}...). With {@link #setBuildTree} (or {@link #setBuildDom}) the document
 * is also kept as a tree of {@link XmlNode}s under {@link #rootElement}, from which
 * {@link #setXPath} selects a node.
 */
public class XmlParser
{
	private Object listener;
	private Object owner;
	private boolean buildTree;
	private boolean streamMode;
	private boolean validate;
	private boolean ignoreNamespaces;
	private boolean preserveWhitespace;

	private final StringBuilder buffer = new StringBuilder();
	private boolean started;
	private final List<String> open = new ArrayList<String>();
	private final List<HashMap<String, String>> scopes = new ArrayList<HashMap<String, String>>();
	private final List<String[]> attrs = new ArrayList<String[]>();
	private int position;
	/** The document offsets of the tag being handled: of its '<' and after its '>'. */
	private int tagStart;
	private int tagEnd;
	private boolean parsing;
	private String pendingInput;
	private String xpath = "/";

	/** The document node of the tree (its first child is the root element). */
	public XmlNode rootElement;
	/** The node selected with {@link #setXPath}. */
	public XmlNode selectedNode;
	private XmlNode current;

	public XmlParser()
	{
	}

	public XmlParser(Object listener)
	{
		this.listener = listener;
	}

	public XmlParser(Object listener, Object owner)
	{
		this.listener = listener;
		this.owner = owner;
	}

	public void setListener(Object listener)
	{
		this.listener = listener;
	}

	public Object getOwner()
	{
		return owner;
	}

	public void setBuildTree(boolean build)
	{
		buildTree = build;
	}

	public void setBuildDom(boolean build)
	{
		buildTree = build;
	}

	public void setStreamMode(boolean stream)
	{
		streamMode = stream;
	}

	public void setValidate(boolean validate)
	{
		this.validate = validate;
	}

	public boolean isIgnoreNamespaces()
	{
		return ignoreNamespaces;
	}

	public void setIgnoreNamespaces(boolean ignore)
	{
		ignoreNamespaces = ignore;
	}

	/** Sets an option written Name=Value: PreserveWhitespace; the others are how the parser always works. */
	public void config(String option)
	{
		int eq = option == null ? -1 : option.indexOf('=');
		if (eq <= 0)
			return;
		String name = option.substring(0, eq).trim();
		String value = option.substring(eq + 1).trim();
		if (name.equalsIgnoreCase("PreserveWhitespace"))
			preserveWhitespace = StringUtils.toBoolean(value, false);
	}

	/** Forgets the document (the options stay). */
	public void reset()
	{
		buffer.setLength(0);
		started = false;
		open.clear();
		scopes.clear();
		attrs.clear();
		position = 0;
		rootElement = null;
		selectedNode = null;
		current = null;
	}

	// ---------------------------------------------------------------- input

	/** Parses the next piece of the document. */
	public void input(char[] chars, int start, int count)
	{
		buffer.append(chars, start, count);
		process(false);
	}

	/** Parses the next piece of the document. */
	public void inputString(String text)
	{
		buffer.append(text);
		process(false);
	}

	/** Ends the document. */
	public void finish()
	{
		process(true);
		if (!open.isEmpty())
			throw error("the element <" + open.get(open.size() - 1) + "> is not closed");
		if (started)
		{
			started = false;
			if (listener instanceof XmlHandler)
				((XmlHandler)listener).onEndDocument();
			else if (listener instanceof ParseListener)
				((ParseListener)listener).endDocumentEvent("");
		}
	}

	/** Sets a whole document; it is parsed into a tree when a node is first selected. */
	public void setInput(String text)
	{
		pendingInput = text;
	}

	/** Parses a whole document. */
	public void parse(String text)
	{
		reset();
		inputString(text == null ? "" : text);
		finish();
	}

	/** Parses a whole document read from a stream (UTF-8); a failed read is an UncheckedIOException. */
	public void parse(InputStream in)
	{
		reset();
		try
		{
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			char[] chunk = new char[8192];
			int n;
			while ((n = reader.read(chunk)) > 0)
				input(chunk, 0, n);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		finish();
	}

	private void process(boolean last)
	{
		parsing = true;
		try
		{
			processInput(last);
		}
		finally
		{
			parsing = false;
		}
	}

	private void processInput(boolean last)
	{
		if (!started && buffer.length() > 0)
		{
			started = true;
			if (buildTree)
			{
				rootElement = new XmlNode();
				current = rootElement;
			}
			if (listener instanceof XmlHandler)
				((XmlHandler)listener).onStartDocument();
			else if (listener instanceof ParseListener)
				((ParseListener)listener).startDocumentEvent("");
		}
		int i = 0;
		int len = buffer.length();
		while (i < len)
		{
			if (buffer.charAt(i) != '<')
			{
				int lt = buffer.indexOf("<", i);
				if (lt < 0 && !last)
					break;
				int end = lt < 0 ? len : lt;
				text(ScriptFile.decode(buffer.substring(i, end)));
				i = end;
				continue;
			}
			int end;
			if (startsWith(i, "<!--"))
			{
				end = buffer.indexOf("-->", i + 4);
				if (end < 0)
				{
					if (last)
						throw error("unterminated comment");
					break;
				}
				comment(buffer.substring(i + 4, end));
				i = end + 3;
			}
			else if (startsWith(i, "<![CDATA["))
			{
				end = buffer.indexOf("]]>", i + 9);
				if (end < 0)
				{
					if (last)
						throw error("unterminated CDATA section");
					break;
				}
				cdata(buffer.substring(i + 9, end));
				i = end + 3;
			}
			else if (startsWith(i, "<?"))
			{
				end = buffer.indexOf("?>", i + 2);
				if (end < 0)
				{
					if (last)
						throw error("unterminated processing instruction");
					break;
				}
				instruction(buffer.substring(i + 2, end));
				i = end + 2;
			}
			else if (startsWith(i, "<!"))
			{
				end = findTagEnd(i + 2);
				if (end < 0)
				{
					if (last)
						throw error("unterminated declaration");
					break;
				}
				if (listener instanceof XmlHandler)
					((XmlHandler)listener).onDocType(buffer.substring(i + 2, end));
				i = end + 1;
			}
			else
			{
				end = findTagEnd(i + 1);
				if (end < 0)
				{
					if (last)
						throw error("unterminated tag");
					break;
				}
				tagStart = position + i;
				tagEnd = position + end + 1;
				tag(buffer.substring(i + 1, end));
				i = end + 1;
			}
		}
		position += i;
		buffer.delete(0, i);
	}

	private boolean startsWith(int i, String s)
	{
		return buffer.length() - i >= s.length() && buffer.substring(i, i + s.length()).equals(s);
	}

	/** The position of the '>' that ends a tag (quotes respected), or -1. */
	private int findTagEnd(int from)
	{
		char quote = 0;
		for (int j = from; j < buffer.length(); j++)
		{
			char c = buffer.charAt(j);
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
			}
			else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '>')
				return j;
		}
		return -1;
	}

	/** Errors of the markup are unchecked: the message starts with "Invalid XML markup". */
	private IllegalArgumentException error(String message)
	{
		return new IllegalArgumentException("Invalid XML markup: " + message + " (near position " + position + ").");
	}

	// ---------------------------------------------------------------- markup

	private void tag(String body)
	{
		if (body.startsWith("/"))
		{
			String name = body.substring(1).trim();
			if (open.isEmpty() || !open.get(open.size() - 1).equals(name))
				throw error("unexpected end tag </" + name + ">");
			endElement(name, false);
			return;
		}
		boolean empty = body.endsWith("/");
		if (empty)
			body = body.substring(0, body.length() - 1);
		int k = 0;
		while (k < body.length() && !Character.isWhitespace(body.charAt(k)))
			k++;
		String name = body.substring(0, k);
		if (name.length() == 0)
			throw error("element without a name");
		attrs.clear();
		HashMap<String, String> scope = new HashMap<String, String>();
		while (k < body.length())
		{
			while (k < body.length() && Character.isWhitespace(body.charAt(k)))
				k++;
			if (k >= body.length())
				break;
			int nameStart = k;
			while (k < body.length() && body.charAt(k) != '=' && !Character.isWhitespace(body.charAt(k)))
				k++;
			String attrName = body.substring(nameStart, k);
			while (k < body.length() && Character.isWhitespace(body.charAt(k)))
				k++;
			String value = "";
			if (k < body.length() && body.charAt(k) == '=')
			{
				k++;
				while (k < body.length() && Character.isWhitespace(body.charAt(k)))
					k++;
				if (k < body.length() && (body.charAt(k) == '"' || body.charAt(k) == '\''))
				{
					char q = body.charAt(k);
					int close = body.indexOf(q, k + 1);
					if (close < 0)
						throw error("unterminated attribute value in <" + name + ">");
					value = ScriptFile.decode(body.substring(k + 1, close));
					k = close + 1;
				}
				else
				{
					int vs = k;
					while (k < body.length() && !Character.isWhitespace(body.charAt(k)))
						k++;
					value = ScriptFile.decode(body.substring(vs, k));
				}
			}
			if (attrName.equals("xmlns"))
				scope.put("", value);
			else if (attrName.startsWith("xmlns:"))
				scope.put(attrName.substring(6), value);
			attrs.add(new String[] {attrName, value});
		}
		scopes.add(scope);
		open.add(name);
		startElement(name, empty);
		if (empty)
			endElement(name, true);
	}

	/** The namespace URI of a prefix in the open elements, or "". */
	private String namespaceOf(String prefix)
	{
		if (ignoreNamespaces)
			return "";
		for (int i = scopes.size() - 1; i >= 0; i--)
		{
			String uri = scopes.get(i).get(prefix);
			if (uri != null)
				return uri;
		}
		return "";
	}

	private static String prefixOf(String name)
	{
		int colon = name.indexOf(':');
		return colon > 0 ? name.substring(0, colon) : "";
	}

	private static String localOf(String name)
	{
		int colon = name.indexOf(':');
		return colon > 0 ? name.substring(colon + 1) : name;
	}

	private void startElement(String name, boolean empty)
	{
		String uri = namespaceOf(prefixOf(name));
		if (buildTree && current != null)
		{
			Vector filters = new Vector();
			Vector namespaces = new Vector();
			for (String[] a : attrs)
			{
				if (a[0].equals("xmlns") || a[0].startsWith("xmlns:"))
					namespaces.add(new XmlNamespace(a[0].equals("xmlns") ? "" : a[0].substring(6), a[1]));
				else
					filters.add(new XmlAttribute(localOf(a[0]), prefixOf(a[0]).length() == 0 ? "" : namespaceOf(prefixOf(a[0])), prefixOf(a[0]), a[1]));
			}
			XmlNode node = new XmlNode(current, new NodeInfo(name, uri), filters, namespaces, position, open.size());
			node.startOffset = tagStart;
			node.contentStart = tagEnd;
			node.contentEnd = tagEnd;
			node.endOffset = tagEnd;
			current.addChild(node);
			current = node;
		}
		if (listener instanceof XmlHandler)
			((XmlHandler)listener).onStartElement(uri, localOf(name), name, false);
		else if (listener instanceof ParseListener)
			((ParseListener)listener).startElement(uri, localOf(name), name, !empty);
	}

	private void endElement(String name, boolean empty)
	{
		String uri = namespaceOf(prefixOf(name));
		if (listener instanceof XmlHandler)
			((XmlHandler)listener).onEndElement(uri, localOf(name), name, false);
		else if (listener instanceof ParseListener)
			((ParseListener)listener).endElement(uri, localOf(name), name, empty);
		open.remove(open.size() - 1);
		scopes.remove(scopes.size() - 1);
		if (buildTree && current != null && !empty)
		{
			current.contentEnd = tagStart;
			current.endOffset = tagEnd;
		}
		if (buildTree && current != null && current.getParent() != null)
			current = current.getParent();
	}

	private void text(String text)
	{
		if (text.length() == 0)
			return;
		if (open.isEmpty() || (!preserveWhitespace && text.trim().length() == 0))
		{
			if (listener instanceof XmlHandler)
				((XmlHandler)listener).onIgnorableWhitespace(text);
			return;
		}
		if (buildTree && current != null)
			current.setText(current.getText() + text);
		if (listener instanceof XmlHandler)
			((XmlHandler)listener).onCharacters(text);
		else if (listener instanceof ParseListener)
			((ParseListener)listener).characters(text);
	}

	private void cdata(String text)
	{
		if (buildTree && current != null)
			current.setText(current.getText() + text);
		if (listener instanceof XmlHandler)
			((XmlHandler)listener).onCharacters(text);
		else if (listener instanceof ParseListener)
			((ParseListener)listener).appendData(open.isEmpty() ? "" : namespaceOf(prefixOf(open.get(open.size() - 1))), text);
	}

	private void comment(String text)
	{
		if (listener instanceof XmlHandler)
			((XmlHandler)listener).onComment(text);
		else if (listener instanceof ParseListener)
			((ParseListener)listener).commentEvent(text);
	}

	private void instruction(String text)
	{
		if (listener instanceof XmlHandler)
			((XmlHandler)listener).onProcessingInstruction(text);
		else if (listener instanceof ParseListener)
			((ParseListener)listener).processingInstruction(text);
	}

	// ---------------------------------------------------------------- attributes of the current element

	public int getAttrCount()
	{
		return attrs.size();
	}

	/** The (qualified) name of an attribute of the element being started. */
	public String getAttrName(int index)
	{
		return attrs.get(index)[0];
	}

	public String getAttrValue(int index)
	{
		return attrs.get(index)[1];
	}

	/** The number of attributes of the element being started or, after the parse, of the selected node. */
	public int getAttributeCount()
	{
		if (!parsing && selectedNode != null)
			return selectedNode.attributeFilters.size();
		return attrs.size();
	}

	private XmlAttribute selectedAttribute(int index)
	{
		return (XmlAttribute)selectedNode.attributeFilters.get(index);
	}

	/** The local name of an attribute of the element being started (or of the selected node). */
	public String getAttributeName(int index)
	{
		if (!parsing && selectedNode != null)
			return selectedAttribute(index).getLocalName();
		return localOf(attrs.get(index)[0]);
	}

	public String getAttributeNamespace(int index)
	{
		if (!parsing && selectedNode != null)
			return selectedAttribute(index).getNamespace();
		return prefixOf(attrs.get(index)[0]).length() == 0 ? "" : namespaceOf(prefixOf(attrs.get(index)[0]));
	}

	public String getAttributePrefix(int index)
	{
		if (!parsing && selectedNode != null)
			return selectedAttribute(index).getPrefix();
		return prefixOf(attrs.get(index)[0]);
	}

	public String getAttributeValue(int index)
	{
		if (!parsing && selectedNode != null)
			return selectedAttribute(index).getValue();
		return attrs.get(index)[1];
	}

	/** The number of characters read. */
	public int getPosition()
	{
		return position;
	}

	// ---------------------------------------------------------------- tree

	/**
	 * Selects a node of the tree by a path of element names: /a/b[2]/c ('*' for any name,
	 * [n] for the n-th of the name). An unknown path selects nothing (null).
	 */
	public void setXPath(String path)
	{
		if (pendingInput != null)
		{
			String text = pendingInput;
			pendingInput = null;
			boolean keep = buildTree;
			buildTree = true;
			parse(text);
			buildTree = keep;
		}
		xpath = path;
		XmlNode node = rootElement;
		if (node != null && path != null)
		{
			for (String step : path.split("/"))
			{
				if (step.length() == 0 || step.equals("."))
					continue;
				if (step.equals(".."))
				{
					node = node.getParent();
				}
				else
				{
					String name = step;
					int n = 1;
					int br = step.indexOf('[');
					if (br >= 0 && step.endsWith("]"))
					{
						name = step.substring(0, br);
						n = StringUtils.parseInt(step.substring(br + 1, step.length() - 1), 1);
					}
					XmlNode found = null;
					int seen = 0;
					for (XmlNode c = node.getFirstChild(); c != null; c = c.getNextSibling())
					{
						if (c.matchesName(name) && ++seen == n)
						{
							found = c;
							break;
						}
					}
					node = found;
				}
				if (node == null)
					break;
			}
		}
		selectedNode = node;
	}

	public String getXPath()
	{
		return xpath;
	}

	/** The text of the selected node, or null. */
	public String getText()
	{
		return selectedNode == null ? null : selectedNode.getText();
	}

	public String getValue()
	{
		return getText();
	}

	/** The number of child elements of the selected node. */
	public int getChildCount()
	{
		return selectedNode == null ? 0 : selectedNode.getChildren().size();
	}

	/** The selected node written as XML. */
	public String getSubtree()
	{
		StringBuilder sb = new StringBuilder();
		if (selectedNode != null)
			write(selectedNode, sb);
		return sb.toString();
	}

	private static void write(XmlNode node, StringBuilder sb)
	{
		sb.append('<').append(node.getName());
		for (Object o : node.attributes)
		{
			XmlNamespace ns = (XmlNamespace)o;
			sb.append(ns.getPrefix().length() == 0 ? " xmlns" : " xmlns:" + ns.getPrefix()).append("=\"").append(escape(ns.getUri())).append('"');
		}
		for (Object o : node.attributeFilters)
		{
			XmlAttribute a = (XmlAttribute)o;
			String p = a.getPrefix();
			sb.append(' ').append(p == null || p.length() == 0 ? "" : p + ":").append(a.getLocalName()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (node.getFirstChild() == null && node.getText().length() == 0)
		{
			sb.append("/>");
			return;
		}
		sb.append('>').append(escape(node.getText()));
		for (XmlNode c = node.getFirstChild(); c != null; c = c.getNextSibling())
			write(c, sb);
		sb.append("</").append(node.getName()).append('>');
	}

	private static String escape(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public String getElementName()
	{
		return selectedNode == null ? null : selectedNode.getName();
	}

	public String getNamespaceUri()
	{
		return selectedNode == null ? null : selectedNode.getUri();
	}

	public String getPrefix()
	{
		return selectedNode == null ? null : prefixOf(selectedNode.getName());
	}

	public String getParentName()
	{
		return selectedNode == null || selectedNode.getParent() == null ? null : selectedNode.getParent().getName();
	}

	/** The child elements of the selected node. */
	public Vector getChildren()
	{
		return selectedNode == null ? new Vector() : selectedNode.getChildren();
	}

	/** The attributes ({@link XmlAttribute}) of the selected node. */
	public Vector getAttributes()
	{
		return selectedNode == null ? new Vector() : selectedNode.attributeFilters;
	}

	/** The namespaces ({@link XmlNamespace}) declared on the selected node. */
	public Vector getNamespaces()
	{
		return selectedNode == null ? new Vector() : selectedNode.attributes;
	}
}
