package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads an XML response into rows as it arrives (formats XML and XML_STREAM_FLATTEN): each
 * element at one of the repeated element paths (for example <code>/feed/entry</code>) is a row;
 * the texts and attributes of the elements inside it are its columns, named by their path below
 * the row element joined with '.' (<code>author.name</code>, attributes as
 * <code>link.href</code>, attributes of the row element by their own name). A column that
 * occurs several times gets its values joined with ','. The element at an aggregate path is kept as
 * XML text under its aggregate name. A {@link StreamConsumer} set with {@link #setConsumer} takes
 * each row instead of the context.
 */
public class XmlStreamFlattenWriter extends FormatWriterBase implements ParseListener, CharsetWriter
{
	/** Whether rows are columnar (column index and values) instead of named values. */
	protected boolean columnar;

	private XmlParser parser;
	private String charset = "UTF-8";
	private String contentType;
	private ResponseHandler callback;
	private Exception failure;

	private final ArrayList<String> names = new ArrayList<String>();
	private final StringBuilder text = new StringBuilder();
	private int rowLevel = -1;
	private ArrayList<String[]> rowValues;
	private HashMap columnIndex;
	private StreamConsumer consumer;
	private int captureLevel = -1;
	private String captureName;
	private StringBuilder capture;

	public XmlStreamFlattenWriter(QueryContext2 ctx) throws SqlException
	{
		super(ctx);
	}

	@Override
	public void loadSettings(QueryContext2 ctx) throws SqlException
	{
		loadOpSettings(ctx);
		parser = new XmlParser(this);
		errorHandler = new ErrorPatternMatcher(ctx);
	}

	/** Starts a response (the state of the rows is set up by the field initializers). */
	@Override
	public void start() throws SqlException
	{
		depth = 0;
		parser.reset();
	}

	@Override
	public void writeString(String str)
	{
		contentType = str;
	}

	@Override
	public void writeObject(Object obj)
	{
		if (obj instanceof ResponseHandler)
			callback = (ResponseHandler)obj;
	}

	/** A consumer that takes each completed row (in the context) instead of the context. */
	public void setConsumer(StreamConsumer consumer)
	{
		this.consumer = consumer;
	}

	@Override
	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	@Override
	public void writeChars(char[] c, int start, int count) throws Exception
	{
		parser.input(c, start, count);
		raiseFailure();
	}

	@Override
	public void finish() throws SqlException
	{
		parser.finish();
		raiseFailure();
	}

	private void raiseFailure() throws SqlException
	{
		if (failure != null)
		{
			Exception e = failure;
			failure = null;
			throw e instanceof SqlException ? (SqlException)e : new SqlException("500", StringUtils.getMessage(e));
		}
	}

	private String path()
	{
		StringBuilder sb = new StringBuilder();
		for (String n : names)
			sb.append('/').append(n);
		return sb.toString();
	}

	/** The column of the current element below the row element. */
	private String column(String suffix)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = rowLevel + 1; i < names.size(); i++)
		{
			if (sb.length() > 0)
				sb.append('.');
			sb.append(names.get(i));
		}
		if (suffix != null)
		{
			if (sb.length() > 0)
				sb.append('.');
			sb.append(suffix);
		}
		return sb.toString();
	}

	@Override
	public void startElement(String namespace, String localName, String qualifiedName, boolean hasValue)
	{
		names.add(localName);
		text.setLength(0);
		String path = path();
		if (captureLevel >= 0)
		{
			capture.append('<').append(qualifiedName);
			for (int i = 0; i < parser.getAttrCount(); i++)
				capture.append(' ').append(parser.getAttrName(i)).append("=\"").append(escape(parser.getAttrValue(i))).append('"');
			capture.append('>');
			return;
		}
		else if (rowLevel >= 0 && aggregateNames.get(path) != null)
		{
			captureLevel = names.size() - 1;
			captureName = (String)aggregateNames.get(path);
			capture = new StringBuilder();
			capture.append('<').append(qualifiedName);
			for (int i = 0; i < parser.getAttrCount(); i++)
				capture.append(' ').append(parser.getAttrName(i)).append("=\"").append(escape(parser.getAttrValue(i))).append('"');
			capture.append('>');
			return;
		}
		if (rowLevel < 0 && (repeatElementPaths.contains(path) || repeatElementPaths.contains(path + "/")))
		{
			rowLevel = names.size() - 1;
			rowValues = new ArrayList<String[]>();
		}
		if (rowLevel >= 0)
		{
			for (int i = 0; i < parser.getAttrCount(); i++)
			{
				String attr = parser.getAttrName(i);
				if (attr.equals("xmlns") || attr.startsWith("xmlns:"))
					continue;
				int colon = attr.indexOf(':');
				rowValues.add(new String[] {column(colon > 0 ? attr.substring(colon + 1) : attr), parser.getAttrValue(i)});
			}
		}
	}

	@Override
	public void characters(String data)
	{
		if (captureLevel >= 0)
			capture.append(escape(data));
		else
			text.append(data);
	}

	@Override
	public void appendData(String namespace, String content)
	{
		if (captureLevel >= 0)
			capture.append("<![CDATA[").append(content).append("]]>");
		else
			text.append(content);
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public void endElement(String namespace, String localName, String qualifiedName, boolean missingClosingTag)
	{
		if (captureLevel >= 0)
		{
			capture.append("</").append(qualifiedName).append('>');
			if (names.size() - 1 == captureLevel)
			{
				rowValues.add(new String[] {captureName, capture.toString()});
				captureLevel = -1;
				capture = null;
			}
			names.remove(names.size() - 1);
			return;
		}
		try
		{
			String path = path();
			String value = text.toString();
			text.setLength(0);
			errorHandler.check(path, value);
			if (rowLevel >= 0 && names.size() - 1 > rowLevel && value.trim().length() > 0)
			{
				String mapped = (String)elementNames.get(path);
				rowValues.add(new String[] {mapped != null ? mapped : column(null), value});
			}
			if (rowLevel >= 0 && names.size() - 1 == rowLevel)
			{
				if (value.trim().length() > 0)
					rowValues.add(new String[] {localName, value});
				emitRow();
				rowLevel = -1;
			}
		}
		catch (Exception e)
		{
			failure = e;
		}
		names.remove(names.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private void emitRow() throws SqlException
	{
		PropertyBag row = callback == null ? settings.newRow() : PropertyBagFactory.create();
		ArrayList<String> order = new ArrayList<String>();
		HashMap<String, String> joined = new HashMap<String, String>();
		for (String[] nv : rowValues)
		{
			String prev = joined.get(nv[0]);
			if (prev == null)
				order.add(nv[0]);
			joined.put(nv[0], prev == null ? nv[1] : prev + "," + nv[1]);
		}
		if (columnar)
		{
			if (columnIndex == null)
				columnIndex = new HashMap();
			Vector values = new Vector();
			for (String name : order)
			{
				Integer index = (Integer)columnIndex.get(name);
				if (index == null)
				{
					index = Integer.valueOf(columnIndex.size());
					columnIndex.put(name, index);
				}
				while (values.size() <= index.intValue())
					values.add(null);
				values.set(index.intValue(), joined.get(name));
			}
			row.setColumnIndex(columnIndex);
			row.setValues(values);
			row.setRows(values);
		}
		else
		{
			for (String name : order)
				row.set(name, joined.get(name));
		}
		depth++;
		if (callback != null)
		{
			ArrayList<PropertyBag> rows = new ArrayList<PropertyBag>();
			rows.add(row);
			callback.onRows(rows);
		}
		else if (consumer != null)
			consumer.onRow(settings);
		else
			settings.push();
	}
}
