package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads a JSON response into rows as it arrives (format JSON_STREAM). Each object found at one
 * of the repeated element paths (for example <code>/json/Documents</code>, whose array items
 * are the documents) becomes a row. Nested properties get column names joined with the
 * separator character (<code>address.city</code>); nested objects are flattened when the
 * parser says so (else kept as JSON text), arrays are flattened into their first items
 * (<code>tags.0</code>, <code>tags.1</code>) up to the flatten level unless the array mode is
 * {@link JsonParser#NO_ARRAY_FLATTENING} (then kept as JSON text). The element at an aggregate
 * path is kept as JSON text under its aggregate name. Values are unescaped unless raw JSON
 * values are asked for.
 * <p>
 * This writer sets the columns as the named values of the rows; the columnar writers
 * ({@link JsonStreamFlattenWriter}, {@link JsonStreamIndexedWriter},
 * {@link JsonStreamAggregatesWriter}) give the rows a column index and a vector of values.
 */
public class JsonStreamWriter extends JsonFormatWriter implements XmlHandler, CharsetWriter
{
	/** Whether rows are columnar (column index and values) instead of named values. */
	protected boolean columnar;

	private String charset = "UTF-8";
	private String contentType;
	private ResponseHandler callback;
	private Exception failure;

	/** Absolute path (/json/a/b) and column name of each open element, by parser depth. */
	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<String> columns = new ArrayList<String>();
	/** Whether the element at a depth is inside a row and flattened (its members make columns). */
	private final ArrayList<Boolean> flattened = new ArrayList<Boolean>();

	private int rowDepth = -1;
	private HashMap columnIndex;
	private Vector values;
	private ArrayList<String[]> namedValues;

	private int captureDepth = -1;
	private String captureColumn;
	private StringBuilder capture;
	private final ArrayList<Boolean> captureComma = new ArrayList<Boolean>();

	private String lastValue;

	public JsonStreamWriter()
	{
		super();
	}

	public JsonStreamWriter(QueryContext2 ctx) throws SqlException
	{
		super(ctx);
	}

	@Override
	public void loadSettings(QueryContext2 ctx) throws SqlException
	{
		loadOpSettings(ctx);
		parser = new JsonParser(this);
		String separator = ctx.getString("separatorcharacter");
		if (!StringUtils.isNullOrEmpty(separator))
			parser.setSeparatorCharacter(separator.charAt(0));
		errorHandler = new ErrorPatternMatcher(ctx);
		if (repeatElementPaths.isEmpty())
			repeatElementPaths.add("/json");
	}

	/** Starts a response (the state of the rows is set up by the field initializers). */
	@Override
	public void start() throws SqlException
	{
		depth = 0;
		parser.reset();
	}

	/** Takes the content type of the response. */
	@Override
	public void writeString(String str)
	{
		contentType = str;
	}

	public String getContentType()
	{
		return contentType;
	}

	/** A handler that takes the rows instead of the context ({@link ResponseHandler}). */
	@Override
	public void writeObject(Object obj)
	{
		if (obj instanceof ResponseHandler)
			callback = (ResponseHandler)obj;
	}

	@Override
	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	public String getCharset()
	{
		return charset;
	}

	@Override
	public void writeChars(char[] c, int start, int count) throws Exception
	{
		parser.parseChunk(c, start, count);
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
			if (e instanceof SqlException)
				throw (SqlException)e;
			throw new SqlException("500", StringUtils.getMessage(e));
		}
	}

	// ---------------------------------------------------------------- parser events

	private static boolean isBracket(String name)
	{
		return name.equals("{") || name.equals("[");
	}

	private String separator()
	{
		return String.valueOf(parser.getSeparatorCharacter());
	}

	private String columnName(String name)
	{
		return parser.isUseLowercaseKeys() ? name.toLowerCase() : name;
	}

	private boolean flattenArrays()
	{
		return parser.getArrayMode() != JsonParser.NO_ARRAY_FLATTENING && parser.getFlattenLevel() > 0;
	}

	@Override
	public void onStartContainer(String name)
	{
		if (failure != null)
			return;
		int d = parser.stackDepth() - 1;
		String parentPath = d == 0 ? "" : paths.get(d - 1);
		String parentColumn = d == 0 ? "" : columns.get(d - 1);
		boolean parentFlattened = d > 0 && flattened.get(d - 1).booleanValue();
		String path;
		String column;
		if (isBracket(name))
		{
			path = parentPath;
			column = parentColumn;
		}
		else
		{
			path = parentPath + "/" + name;
			column = parentColumn.length() == 0 ? columnName(name) : parentColumn + separator() + columnName(name);
		}
		if (d > 0 && "[".equals(parser.nameAt(d - 1)) && (parentFlattened || rowDepth >= 0))
		{
			int index = parser.indexAt(d - 1);
			column = parentColumn + separator() + index;
		}
		boolean flat = false;
		if (captureDepth >= 0)
			captureStart(name);
		else if (rowDepth < 0)
		{
			if (name.equals("{") && repeatElementPaths.contains(path))
			{
				rowDepth = d;
				column = "";
				flat = true;
				columnIndex = columnar ? sharedIndex() : null;
				values = new Vector();
				namedValues = new ArrayList<String[]>();
			}
		}
		else if (isBracket(name))
		{
			String aggregate = (String)aggregateNames.get(path);
			boolean inArray = d > 0 && "[".equals(parser.nameAt(d - 1));
			boolean skip = inArray && parser.indexAt(d - 1) >= parser.getFlattenLevel();
			if (aggregate != null)
				beginCapture(d, columnName(aggregate));
			else if (name.equals("{") && parser.isFlattenObjects() && !skip)
				flat = true;
			else if (name.equals("[") && flattenArrays() && !skip)
				flat = true;
			else if (!skip)
				beginCapture(d, column);
			else
				beginCapture(d, null);
		}
		else
			flat = parentFlattened;
		set(paths, d, path);
		set(columns, d, column);
		set(flattened, d, Boolean.valueOf(flat || (!isBracket(name) && parentFlattened)));
	}

	private static <T> void set(ArrayList<T> list, int index, T value)
	{
		while (list.size() <= index)
			list.add(null);
		list.set(index, value);
	}

	@Override
	public void onValue(String value)
	{
		lastValue = value;
		if (failure != null || captureDepth < 0)
			return;
		int d = parser.stackDepth() - 1;
		if (d >= 0 && "[".equals(parser.nameAt(d)))
			captureComma();
		capture.append(value);
	}

	@Override
	public void onEndContainer(String name)
	{
		if (failure != null)
			return;
		try
		{
			int d = parser.stackDepth() - 1;
			if (captureDepth >= 0)
			{
				captureEnd(name);
				if (d == captureDepth && isEndBracket(name))
					endCapture();
				return;
			}
			if (rowDepth >= 0 && d == rowDepth && name.equals("}"))
			{
				emitRow();
				rowDepth = -1;
				return;
			}
			int type = parser.valueType();
			if (type < JsonParser.TYPE_STRING)
				return;
			String path = d < paths.size() ? paths.get(d) : "";
			String text = lastValue;
			if (name.length() > 0 && !isEndBracket(name))
				errorHandler.check(path, plainValue(text, type));
			if (rowDepth < 0)
				return;
			String column;
			if (name.length() == 0)
			{
				if (!flattened.get(d).booleanValue() || parser.indexAt(d) >= parser.getFlattenLevel())
					return;
				column = columns.get(d) + separator() + parser.indexAt(d);
			}
			else if (!isEndBracket(name))
				column = columns.get(d);
			else
				return;
			String mapped = (String)elementNames.get(path);
			if (mapped != null)
				column = columnName(mapped);
			addValue(column, parser.isPushRawJsonValues() ? (type == JsonParser.TYPE_NULL ? null : text) : plainValue(text, type));
		}
		catch (Exception e)
		{
			failure = e;
		}
	}

	private static boolean isEndBracket(String name)
	{
		return name.equals("}") || name.equals("]");
	}

	private static String plainValue(String raw, int type)
	{
		if (type == JsonParser.TYPE_NULL)
			return null;
		if (type == JsonParser.TYPE_STRING)
			return StringUtils.unescapeJson(raw, true);
		return raw;
	}

	// ---------------------------------------------------------------- JSON text of elements

	private void beginCapture(int d, String column)
	{
		captureDepth = d;
		captureColumn = column;
		capture = new StringBuilder();
		captureComma.clear();
		String name = parser.nameAt(d);
		capture.append(name);
		captureComma.add(Boolean.FALSE);
	}

	private void captureComma()
	{
		int last = captureComma.size() - 1;
		if (last < 0)
			return;
		if (captureComma.get(last).booleanValue())
			capture.append(',');
		captureComma.set(last, Boolean.TRUE);
	}

	private void captureStart(String name)
	{
		int d = parser.stackDepth() - 1;
		if (isBracket(name))
		{
			if (d > 0 && "[".equals(parser.nameAt(d - 1)))
				captureComma();
			capture.append(name);
			captureComma.add(Boolean.FALSE);
		}
		else
		{
			captureComma();
			capture.append('"').append(JsonEscaper.escape(name)).append("\":");
		}
	}

	private void captureEnd(String name)
	{
		if (isEndBracket(name))
		{
			capture.append(name);
			if (!captureComma.isEmpty())
				captureComma.remove(captureComma.size() - 1);
		}
	}

	private void endCapture() throws SqlException
	{
		String text = capture.toString();
		String column = captureColumn;
		captureDepth = -1;
		capture = null;
		if (column != null && rowDepth >= 0)
			addValue(column, text);
	}

	// ---------------------------------------------------------------- rows

	/** The column positions shared by the pages of the query, or new ones. */
	private HashMap sharedIndex()
	{
		HashMap shared = parser.getSharedKeyIndex();
		if (shared == null && settings != null && settings.getObject("sharedkeyindex") instanceof HashMap)
			shared = (HashMap)settings.getObject("sharedkeyindex");
		if (shared == null)
		{
			if (columnIndex == null)
				columnIndex = new HashMap();
			shared = columnIndex;
		}
		return shared;
	}

	@SuppressWarnings("unchecked")
	private void addValue(String column, String value)
	{
		if (columnar)
		{
			Integer index;
			synchronized (columnIndex)
			{
				index = (Integer)columnIndex.get(column);
				if (index == null)
				{
					index = Integer.valueOf(columnIndex.size());
					columnIndex.put(column, index);
				}
			}
			while (values.size() <= index.intValue())
				values.add(null);
			values.set(index.intValue(), value);
		}
		else
			namedValues.add(new String[] {column, value});
	}

	private void emitRow() throws SqlException
	{
		PropertyBag row = callback == null ? settings.newRow() : PropertyBagFactory.create();
		if (columnar)
		{
			row.setColumnIndex(columnIndex);
			row.setValues(values);
			row.setRows(values);
		}
		else
		{
			for (String[] nv : namedValues)
				row.add(nv[0], nv[1]);
		}
		depth++;
		if (callback != null)
		{
			ArrayList<PropertyBag> rows = new ArrayList<PropertyBag>();
			rows.add(row);
			callback.onRows(rows);
		}
		else
			settings.push();
	}
}
