package DortaVio;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * A script of the engine (<code>.rsd</code> table script or <code>.rsb</code> procedure
 * script), read from a file, a class-path resource or a string, and parsed into a tree of
 * {@link ParserContext} nodes under {@link #root}.
 * <p>
 * The reader is lenient the way script files are written: attribute values may be left
 * unquoted (<code>name=*</code>), namespace prefixes need no declaration, and the usual
 * entities, comments, CDATA sections and processing instructions are understood.
 */
public class ScriptFile extends Workbook implements ScriptSource
{
	/** The document node: its children are the top elements of the script. */
	public ParserContext root;
	/** Whether the script comes from a file (false for resources and strings). */
	public boolean usesFile = true;
	/** The path of the script, or null. */
	public String path;
	/** The directory of the script, or null. */
	public String directory;
	/** The name of the script. */
	public String name;
	/** Lines that precede the script in its source (subtracted from error line numbers). */
	public int lineOffset;

	private ItemEntry info;
	/** The methods of the script's rsb:script method="..." sections (GET, POST, MERGE, DELETE). */
	private final StringBuilder methods = new StringBuilder();

	public ScriptFile(String path)
	{
		this.path = path;
		if (path != null)
		{
			File f = new File(path);
			this.name = f.getName();
			this.directory = f.getParent();
		}
	}

	/** Reads and parses the script file. */
	public void parse() throws SqlException
	{
		String content;
		try
		{
			content = StringUtils.readFile(path);
		}
		catch (IOException e)
		{
			throw new SqlException("rsb:FileNotFound", "The script " + path + " could not be read: " + e.getMessage(), e);
		}
		parseContent(content);
	}

	/**
	 * Parses a script given as text.
	 *
	 * @param dir the directory the script belongs to, or null.
	 * @param scriptName the name of the script.
	 * @param content the text of the script.
	 */
	public void loadContent(String dir, String scriptName, String content, Object encoding, Object options) throws SqlException
	{
		this.directory = dir;
		this.name = scriptName;
		if (path == null && dir != null && scriptName != null)
			path = StringUtils.combinePath(dir, scriptName);
		parseContent(content);
	}

	/** Runs the script in a run of the engine. */
	public void run(ServiceContext context) throws SqlException
	{
		RsbExecutionEngine.run(this, context);
	}

	/** The descriptor of the script's rsb:info element, or null when it has none. */
	public ItemEntry getInfo()
	{
		return info;
	}

	/** The compiled top rsb:script element, or null when the script has none. */
	@Override
	public ScriptOutput getOutput()
	{
		ParserContext element = getScriptElement();
		return element == null ? null : (ScriptOutput)element.node;
	}

	/** Runs the script in the run of the request. */
	@Override
	public void write(RequestContext rctx) throws SqlException
	{
		run(rctx.getServiceContext());
	}

	/** The top rsb:script element, or null. */
	public ParserContext getScriptElement()
	{
		if (root == null)
			return null;
		for (int i = 0; i < root.childCount(); i++)
		{
			ParserContext c = root.getChild(i);
			if (c.node instanceof ScriptOutput)
				return c;
		}
		return null;
	}

	// ---------------------------------------------------------------- parsing

	private String text;
	private int pos;
	private int line;
	private Vector links;

	private void parseContent(String content) throws SqlException
	{
		clear();
		setLoading(true);
		text = content == null ? "" : content;
		if (text.length() > 0 && text.charAt(0) == '\uFEFF')
			text = text.substring(1);
		pos = 0;
		line = 1;
		links = new Vector();
		info = null;
		methods.setLength(0);
		root = new ParserContext(null, createName("#document", "", "#document", ""), new Vector(), links, 1, 0, this, 0);
		rootNode = root;
		ParserContext current = root;
		while (pos < text.length())
		{
			char c = text.charAt(pos);
			if (c != '<')
			{
				int start = pos;
				while (pos < text.length() && text.charAt(pos) != '<')
					advance();
				current.builder.append(decode(text.substring(start, pos)));
				continue;
			}
			if (text.startsWith("<!--", pos))
				skipPast("-->");
			else if (text.startsWith("<![CDATA[", pos))
			{
				int start = pos + 9;
				skipPast("]]>");
				current.builder.append(text, start, Math.max(start, pos - 3));
			}
			else if (text.startsWith("<?", pos))
				skipPast("?>");
			else if (text.startsWith("<!", pos))
				skipPast(">");
			else if (text.startsWith("</", pos))
			{
				pos += 2;
				String tag = readName();
				skipSpaces();
				if (pos < text.length() && text.charAt(pos) == '>')
					pos++;
				if (!tag.equals(current.getTag()))
					throw error("Unexpected end tag </" + tag + ">, expected </" + current.getTag() + ">.", current);
				current = current.getParent();
			}
			else
			{
				pos++;
				int startLine = line;
				int startPos = pos;
				String tag = readName();
				if (tag.length() == 0)
					throw error("Invalid element name.", current);
				Vector attrs = new Vector();
				boolean empty = false;
				while (true)
				{
					skipSpaces();
					if (pos >= text.length())
						throw error("Unterminated element <" + tag + ">.", current);
					char d = text.charAt(pos);
					if (d == '>')
					{
						pos++;
						break;
					}
					if (d == '/' && pos + 1 < text.length() && text.charAt(pos + 1) == '>')
					{
						pos += 2;
						empty = true;
						break;
					}
					String attrName = readName();
					if (attrName.length() == 0)
						throw error("Invalid attribute in element <" + tag + ">.", current);
					skipSpaces();
					String value = "";
					if (pos < text.length() && text.charAt(pos) == '=')
					{
						pos++;
						skipSpaces();
						value = readValue();
					}
					if (attrName.equals("xmlns") || attrName.startsWith("xmlns:"))
					{
						links.add(new NameLink(value, attrName.length() > 5 ? attrName.substring(6) : ""));
						continue;
					}
					QualifiedName an = QualifiedName.parse(attrName, null);
					attrs.add(new ItemEntry(attrName, an.localName, an.prefix, value));
				}
				QualifiedName qn = QualifiedName.parse(tag, null);
				ParserContext node = new ParserContext(current, createName(tag, qn.prefix, qn.localName, namespaceOf(qn.prefix)), attrs, links, startLine, startPos, this, startPos);
				current.addChild(node);
				compile(node);
				if (!empty)
					current = node;
			}
		}
		if (current != root)
			throw error("Missing end tag </" + current.getTag() + ">.", current);
		setLoading(false);
		if (info != null && StringUtils.isNullOrEmpty(info.methods))
			info.methods = methods.length() > 0 ? methods.toString() : hasOperations() ? "GET" : "";
	}

	/** Whether the top script runs something besides its rsb:info (a script without method sections answers GET). */
	private boolean hasOperations()
	{
		ParserContext script = getScriptElement();
		for (int i = 0; script != null && i < script.childCount(); i++)
		{
			String local = script.getChild(i).getLocalName();
			if (local != null && !local.equalsIgnoreCase("info"))
				return true;
		}
		return false;
	}

	/** Attaches what the engine needs to the elements it knows. */
	private void compile(ParserContext node)
	{
		String local = node.getLocalName();
		if (!RsbExecutionEngine.isKeyword(node))
			return;
		if (local.equalsIgnoreCase("script"))
		{
			node.node = new ScriptOutput(node);
			String method = node.getAttribute("method");
			if (!StringUtils.isNullOrEmpty(method))
				methods.append(methods.length() > 0 ? "," : "").append(method);
		}
		else if (local.equalsIgnoreCase("info"))
		{
			info = ItemEntry.fromInfo(node);
			node.node = info;
		}
	}

	private String namespaceOf(String prefix)
	{
		for (int i = links.size() - 1; i >= 0; i--)
		{
			NameLink link = (NameLink)links.get(i);
			if (link.getPrefix().equals(prefix))
				return link.getUri();
		}
		return "";
	}

	private void advance()
	{
		if (text.charAt(pos) == '\n')
			line++;
		pos++;
	}

	private void skipSpaces()
	{
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			advance();
	}

	private void skipPast(String end)
	{
		int idx = text.indexOf(end, pos);
		int stop = idx < 0 ? text.length() : idx + end.length();
		while (pos < stop)
			advance();
	}

	private String readName()
	{
		int start = pos;
		while (pos < text.length())
		{
			char c = text.charAt(pos);
			if (Character.isWhitespace(c) || c == '=' || c == '>' || c == '/' || c == '<' || c == '"' || c == '\'')
				break;
			pos++;
		}
		return text.substring(start, pos);
	}

	private String readValue()
	{
		if (pos >= text.length())
			return "";
		char q = text.charAt(pos);
		if (q == '"' || q == '\'')
		{
			pos++;
			int start = pos;
			while (pos < text.length() && text.charAt(pos) != q)
				advance();
			String v = text.substring(start, pos);
			if (pos < text.length())
				pos++;
			return decode(v);
		}
		int start = pos;
		while (pos < text.length())
		{
			char c = text.charAt(pos);
			if (Character.isWhitespace(c) || c == '>' || (c == '/' && pos + 1 < text.length() && text.charAt(pos + 1) == '>'))
				break;
			pos++;
		}
		return decode(text.substring(start, pos));
	}

	/** Replaces the XML entities of a text. */
	static String decode(String s)
	{
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0 || semi - i > 10)
			{
				sb.append(c);
				i++;
				continue;
			}
			String entity = s.substring(i + 1, semi);
			String rep = null;
			if (entity.equals("lt"))
				rep = "<";
			else if (entity.equals("gt"))
				rep = ">";
			else if (entity.equals("amp"))
				rep = "&";
			else if (entity.equals("quot"))
				rep = "\"";
			else if (entity.equals("apos"))
				rep = "'";
			else if (entity.startsWith("#x") || entity.startsWith("#X"))
			{
				try
				{
					rep = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
				}
				catch (IllegalArgumentException e)
				{
					rep = null;
				}
			}
			else if (entity.startsWith("#"))
			{
				try
				{
					rep = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
				}
				catch (IllegalArgumentException e)
				{
					rep = null;
				}
			}
			if (rep == null)
			{
				sb.append(c);
				i++;
			}
			else
			{
				sb.append(rep);
				i = semi + 1;
			}
		}
		return sb.toString();
	}

	private SqlException error(String message, ParserContext at)
	{
		String where = name != null ? name : path;
		return new SqlException("rsb:ParseError", message + (where == null ? "" : " Script: " + where + ",") + " line " + (line - lineOffset) + ".");
	}
}
