package DortaVio;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads items from a file for rsb:read, by the format input of the operation:
 * <ul>
 * <li>XML: one item of the texts and attributes of the elements below the root, named by their
 * path below it (a/b, attributes a/b@name);</li>
 * <li>RSS and ATOM: one item per &lt;item&gt; (RSS) or &lt;entry&gt; (ATOM), named as for XML
 * below it;</li>
 * <li>JSON: one item of the values of the document, named by their path (a/b, arrays
 * a/b#);</li>
 * <li>VCARD: one item per card (BEGIN:VCARD ... END:VCARD), one attribute per property in lower
 * case; with the input cardpropertyonly the parameters of the properties are left out, else
 * they are attributes params:name@parameter.</li>
 * </ul>
 * Each item is pushed to the context.
 */
public class FormattedItemReader implements XmlHandler
{
	private final QueryContext2 context;
	private final String format;
	private final boolean propertiesOnly;

	private final List<String> path = new ArrayList<String>();
	private final StringBuilder text = new StringBuilder();
	private int itemLevel = -1;
	private List<String[]> values;
	private String lastValue;
	private JsonParser json;
	private XmlParser xml;
	private Exception failure;

	private FormattedItemReader(QueryContext2 context, String format, boolean propertiesOnly)
	{
		this.context = context;
		this.format = format;
		this.propertiesOnly = propertiesOnly;
	}

	/** A reader for the format named by the input format of the context (XML by default). */
	public static FormattedItemReader create(QueryContext2 context)
	{
		String format = context.getInput("format");
		format = StringUtils.isNullOrEmpty(format) ? "XML" : format.trim().toUpperCase();
		return new FormattedItemReader(context, format, StringUtils.toBoolean(context.getInput("cardpropertyonly"), false));
	}

	public String getFormat()
	{
		return format;
	}

	/** Reads the whole text and pushes its items. */
	public void read(Reader reader) throws IOException, SqlException
	{
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[8192];
		int n;
		while ((n = reader.read(buffer)) > 0)
			sb.append(buffer, 0, n);
		String content = sb.toString();
		if (format.equals("JSON"))
		{
			itemLevel = 0;
			values = new ArrayList<String[]>();
			json = new JsonParser(this);
			json.parse(content);
			raise();
			push(values);
		}
		else if (format.equals("VCARD") || format.equals("VCF"))
			readCards(content);
		else
		{
			xml = new XmlParser(this);
			xml.parse(content);
			raise();
		}
	}

	private void raise() throws SqlException
	{
		if (failure != null)
			throw failure instanceof SqlException ? (SqlException)failure : new SqlException("rsb:read", StringUtils.getMessage(failure));
	}

	private void push(List<String[]> item) throws SqlException
	{
		for (String[] nv : item)
			context.addOutput(nv[0], nv[1]);
		context.push();
	}

	private String relativeName(int from)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < path.size(); i++)
		{
			if (sb.length() > 0)
				sb.append('/');
			sb.append(path.get(i));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- XML, RSS, ATOM

	private boolean isItem(String localName)
	{
		if (format.equals("RSS"))
			return localName.equals("item");
		if (format.equals("ATOM"))
			return localName.equals("entry");
		return path.size() == 1;
	}

	@Override
	public void onStartElement(String namespace, String localName, String qualifiedName, boolean isBracket)
	{
		if (xml == null)
			return;
		path.add(qualifiedName);
		text.setLength(0);
		if (itemLevel < 0 && isItem(localName))
		{
			itemLevel = path.size();
			values = new ArrayList<String[]>();
		}
		if (itemLevel >= 0)
		{
			String base = relativeName(itemLevel);
			for (int i = 0; i < xml.getAttrCount(); i++)
			{
				String attr = xml.getAttrName(i);
				if (!attr.startsWith("xmlns"))
					values.add(new String[] {base.length() == 0 ? "@" + attr : base + "@" + attr, xml.getAttrValue(i)});
			}
		}
	}

	@Override
	public void onCharacters(String data)
	{
		if (xml != null)
			text.append(data);
		else
			lastValue = data;
	}

	@Override
	public void onEndElement(String namespace, String localName, String qualifiedName, boolean isBracket)
	{
		if (xml == null)
			return;
		try
		{
			if (itemLevel >= 0 && path.size() > itemLevel && text.toString().trim().length() > 0)
				values.add(new String[] {relativeName(itemLevel), text.toString().trim()});
			text.setLength(0);
			if (itemLevel >= 0 && path.size() == itemLevel)
			{
				push(values);
				itemLevel = -1;
			}
		}
		catch (Exception e)
		{
			failure = e;
		}
		path.remove(path.size() - 1);
	}

	// ---------------------------------------------------------------- JSON

	@Override
	public void onStartContainer(String name)
	{
		if (json != null && !name.equals("{") && !name.equals("[") && !name.equals("json"))
			path.add(name);
	}

	@Override
	public void onValue(String value)
	{
		lastValue = value;
	}

	@Override
	public void onEndContainer(String name)
	{
		if (json == null)
			return;
		int type = json.valueType();
		if (type >= JsonParser.TYPE_STRING && !name.equals("}") && !name.equals("]") && !name.equals("json"))
		{
			String attr = relativeName(0);
			if (name.length() == 0)
				attr += "#";
			String v = type == JsonParser.TYPE_NULL ? "" : type == JsonParser.TYPE_STRING ? StringUtils.unescapeJson(lastValue, true) : lastValue;
			values.add(new String[] {attr, v});
		}
		if (!name.equals("{") && !name.equals("}") && !name.equals("[") && !name.equals("]") && name.length() > 0 && !name.equals("json") && !path.isEmpty())
			path.remove(path.size() - 1);
	}

	// ---------------------------------------------------------------- vCard

	private void readCards(String content) throws SqlException
	{
		List<String[]> card = null;
		String[] lines = content.replace("\r\n ", "").replace("\n ", "").split("\r?\n");
		for (String line : lines)
		{
			int colon = line.indexOf(':');
			if (colon <= 0)
				continue;
			String head = line.substring(0, colon);
			String value = line.substring(colon + 1);
			String[] parts = head.split(";");
			String name = parts[0].trim().toLowerCase();
			if (name.equals("begin") && value.trim().equalsIgnoreCase("VCARD"))
				card = new ArrayList<String[]>();
			else if (name.equals("end") && value.trim().equalsIgnoreCase("VCARD"))
			{
				if (card != null)
					push(card);
				card = null;
			}
			else if (card != null)
			{
				card.add(new String[] {name, value});
				if (!propertiesOnly)
				{
					for (int i = 1; i < parts.length; i++)
					{
						int eq = parts[i].indexOf('=');
						String pname = eq > 0 ? parts[i].substring(0, eq) : "type";
						String pvalue = eq > 0 ? parts[i].substring(eq + 1) : parts[i];
						card.add(new String[] {"params:" + name + "@" + pname.toLowerCase(), pvalue});
					}
				}
			}
		}
	}
}
