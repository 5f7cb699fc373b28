package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A streaming JSON parser. The input may come whole ({@link #setInput}, {@link #parse()}) or in
 * pieces ({@link #parseChunk}); the parser reports the document to its listener as it reads:
 * the root as the element <code>json</code>, properties as elements named after them,
 * objects and arrays as the elements <code>{</code> and <code>[</code>, and values as their raw
 * JSON text (strings keep their quotes and escapes). An item of an array that is a plain value
 * ends with the name "". End events come before the element leaves the stack, so during an
 * event {@link #nameAt}/{@link #indexAt} describe the element and its parents, and
 * {@link #valueType} tells what the ending element held (0 object, 1 array, 2 string, 3 number,
 * 4 boolean, 5 null). Listeners are {@link XmlHandler}s or {@link RowEventListener}s.
 * <p>
 * With the input format 1 (JSON lines) the input may hold one document per line. When not
 * strict, single-quoted strings, unquoted names and trailing commas are accepted.
 */
public class JsonParser
{
	/** Array mode: arrays are not flattened into columns. */
	public static final int NO_ARRAY_FLATTENING = 0;
	/** Input format: one JSON document. */
	public static final int FORMAT_STANDARD = 0;
	/** Input format: JSON lines (one document per line). */
	public static final int FORMAT_LINES = 1;

	public static final int TYPE_OBJECT = 0;
	public static final int TYPE_ARRAY = 1;
	public static final int TYPE_STRING = 2;
	public static final int TYPE_NUMBER = 3;
	public static final int TYPE_BOOLEAN = 4;
	public static final int TYPE_NULL = 5;

	private static final int ROOT = 0;
	private static final int MEMBER = 1;
	private static final int OBJECT = 2;
	private static final int ARRAY = 3;

	private static final int EXPECT_VALUE = 0;
	private static final int EXPECT_KEY_OR_END = 1;
	private static final int EXPECT_KEY = 2;
	private static final int EXPECT_COLON = 3;
	private static final int EXPECT_COMMA_OR_END = 4;
	private static final int EXPECT_VALUE_OR_END = 5;

	private static final class Frame
	{
		final int kind;
		final String name;
		int index;
		int expect;

		Frame(int kind, String name, int expect)
		{
			this.kind = kind;
			this.name = name;
			this.expect = expect;
		}
	}

	private Object listener;
	private final List<Frame> stack = new ArrayList<Frame>();
	private String input;
	private boolean strict = true;
	private boolean buffered = true;
	private boolean buildDom;
	private boolean streamMode;
	private boolean fireBrackets = true;
	private int inputFormat = FORMAT_STANDARD;
	private int flattenLevel = -1;
	private boolean flattenObjects;
	private int arrayMode = -1;
	private String charset = "UTF-8";
	private java.util.HashMap sharedKeyIndex;
	private java.util.Hashtable sharedKeyXPaths;
	private boolean useLowercaseKeys = true;
	private boolean pushRawJsonValues;
	private char separatorCharacter = '.';

	private int valueType = TYPE_NULL;
	private int position;
	private boolean started;
	private int documents;
	private final StringBuilder token = new StringBuilder();
	private boolean inString;
	private boolean inLiteral;
	private boolean escape;
	private boolean keyMode;
	private char quote;
	private String keyName;

	private final HashMap<String, String> dom = new HashMap<String, String>();
	private String xpath = "/json";

	public JsonParser()
	{
	}

	public JsonParser(Object listener)
	{
		this.listener = listener;
	}

	public void setListener(Object listener)
	{
		this.listener = listener;
	}

	public Object getListener()
	{
		return listener;
	}

	// ---------------------------------------------------------------- settings

	/**
	 * Sets an option written Name=Value: FireEventsOnBrackets, InputFormat (0 JSON, 1 JSON lines,
	 * or the names ldjson/ndjson/jsonl/jsonlines), Charset; other options
	 * (CacheContent, TrackNameStackIndexes, FireEndElementBeforeStackUpdate) are the way the
	 * parser always works.
	 */
	public void config(String option)
	{
		int eq = option == null ? -1 : option.indexOf('=');
		if (eq <= 0)
			return;
		String name = option.substring(0, eq).trim();
		String value = option.substring(eq + 1).trim();
		if (name.equalsIgnoreCase("FireEventsOnBrackets"))
			fireBrackets = StringUtils.toBoolean(value, true);
		else if (name.equalsIgnoreCase("InputFormat"))
		{
			if (value.equalsIgnoreCase("ldjson") || value.equalsIgnoreCase("ndjson") || value.equalsIgnoreCase("jsonl") || value.equalsIgnoreCase("jsonlines"))
				inputFormat = FORMAT_LINES;
			else
				inputFormat = StringUtils.parseInt(value, FORMAT_STANDARD);
		}
		else if (name.equalsIgnoreCase("Charset"))
			charset = value;
	}

	public void setBuffered(boolean buffered)
	{
		this.buffered = buffered;
	}

	public boolean isBuffered()
	{
		return buffered;
	}

	/** Whether the values are kept by path, for {@link #getText} after the parse. */
	public void setBuildDom(boolean buildDom)
	{
		this.buildDom = buildDom;
	}

	public void setStreamMode(boolean streamMode)
	{
		this.streamMode = streamMode;
	}

	public boolean isStreamMode()
	{
		return streamMode;
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	public boolean isStrict()
	{
		return strict;
	}

	/** How deep nested objects are flattened into columns (-1: all levels). */
	public void setFlattenLevel(int level)
	{
		flattenLevel = level;
	}

	public int getFlattenLevel()
	{
		return flattenLevel;
	}

	public void setFlattenObjects(boolean flatten)
	{
		flattenObjects = flatten;
	}

	public boolean isFlattenObjects()
	{
		return flattenObjects;
	}

	public void setArrayMode(int mode)
	{
		arrayMode = mode;
	}

	public int getArrayMode()
	{
		return arrayMode;
	}

	/** The column positions shared by the pages of one query (the readers add to it). */
	public void setSharedKeyIndex(java.util.HashMap index)
	{
		sharedKeyIndex = index;
	}

	public java.util.HashMap getSharedKeyIndex()
	{
		return sharedKeyIndex;
	}

	/** The paths of the shared columns, by column name. */
	public void setSharedKeyXPaths(java.util.Hashtable xpaths)
	{
		sharedKeyXPaths = xpaths;
	}

	public java.util.Hashtable getSharedKeyXPaths()
	{
		return sharedKeyXPaths;
	}

	/** Whether the readers make column names lower case. */
	public void setUseLowercaseKeys(boolean lowercase)
	{
		useLowercaseKeys = lowercase;
	}

	public boolean isUseLowercaseKeys()
	{
		return useLowercaseKeys;
	}

	/** Whether the readers keep values as raw JSON (strings with quotes and escapes). */
	public void setPushRawJsonValues(boolean raw)
	{
		pushRawJsonValues = raw;
	}

	public boolean isPushRawJsonValues()
	{
		return pushRawJsonValues;
	}

	/** The character that joins the names of nested properties into column names. */
	public void setSeparatorCharacter(char separator)
	{
		separatorCharacter = separator;
	}

	public char getSeparatorCharacter()
	{
		return separatorCharacter;
	}

	public String getCharset()
	{
		return charset;
	}

	public int getInputFormat()
	{
		return inputFormat;
	}

	// ---------------------------------------------------------------- parsing

	/** Forgets the state of the parse (the options stay). */
	public void reset()
	{
		stack.clear();
		input = null;
		valueType = TYPE_NULL;
		position = 0;
		started = false;
		documents = 0;
		token.setLength(0);
		inString = false;
		inLiteral = false;
		escape = false;
		keyMode = false;
		keyName = null;
		dom.clear();
	}

	public void setInput(String text)
	{
		input = text;
	}

	/** Parses the whole input given with {@link #setInput}. */
	public void parse() throws SqlException
	{
		String text = input == null ? "" : input;
		restart();
		feed(text.toCharArray(), 0, text.length());
		finish();
	}

	/** Parses a whole text. */
	public void parse(String text) throws SqlException
	{
		setInput(text);
		parse();
	}

	/** Parses the next piece of the input. */
	public void parseChunk(char[] chars, int start, int length) throws SqlException
	{
		feed(chars, start, length);
	}

	/** Ends the input: what is still open is an error. */
	public void finish() throws SqlException
	{
		if (inLiteral)
		{
			inLiteral = false;
			literalDone();
		}
		if (inString || !stack.isEmpty())
			throw error("unexpected end of the document");
		if (started)
		{
			started = false;
			fireDocumentEnd();
		}
	}

	private void restart()
	{
		String keep = input;
		reset();
		input = keep;
	}

	private void feed(char[] chars, int start, int length) throws SqlException
	{
		if (!started)
		{
			started = true;
			fireDocumentStart();
		}
		int end = start + length;
		for (int i = start; i < end; i++)
		{
			position++;
			process(chars[i]);
		}
	}

	private void process(char c) throws SqlException
	{
		if (inString)
		{
			token.append(c);
			if (escape)
				escape = false;
			else if (c == '\\')
				escape = true;
			else if (c == quote)
			{
				inString = false;
				stringDone();
			}
			return;
		}
		if (inLiteral)
		{
			if (isLiteralChar(c))
			{
				token.append(c);
				return;
			}
			inLiteral = false;
			literalDone();
		}
		if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\uFEFF')
			return;
		Frame top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top == null)
		{
			if (documents > 0 && inputFormat != FORMAT_LINES && strict)
				throw error("unexpected character '" + c + "' after the document");
			Frame root = new Frame(ROOT, "json", EXPECT_VALUE);
			stack.add(root);
			valueType = TYPE_NULL;
			begin("json", false);
			startValue(c);
			return;
		}
		switch (top.kind)
		{
		case ROOT:
		case MEMBER:
			if (top.expect != EXPECT_VALUE)
				throw error("unexpected character '" + c + "'");
			top.expect = EXPECT_COMMA_OR_END;
			startValue(c);
			break;
		case OBJECT:
			if ((top.expect == EXPECT_KEY_OR_END || (top.expect == EXPECT_KEY && !strict) || top.expect == EXPECT_COMMA_OR_END) && c == '}')
				closeContainer(TYPE_OBJECT, "}");
			else if ((top.expect == EXPECT_KEY_OR_END || top.expect == EXPECT_KEY) && (c == '"' || (!strict && c == '\'')))
			{
				keyMode = true;
				inString = true;
				quote = c;
				token.setLength(0);
				token.append(c);
			}
			else if ((top.expect == EXPECT_KEY_OR_END || top.expect == EXPECT_KEY) && !strict && isLiteralChar(c))
			{
				keyMode = true;
				inLiteral = true;
				token.setLength(0);
				token.append(c);
			}
			else if (top.expect == EXPECT_COLON && c == ':')
			{
				top.expect = EXPECT_COMMA_OR_END;
				Frame member = new Frame(MEMBER, keyName, EXPECT_VALUE);
				stack.add(member);
				begin(keyName, false);
			}
			else if (top.expect == EXPECT_COMMA_OR_END && c == ',')
				top.expect = EXPECT_KEY;
			else
				throw error("unexpected character '" + c + "' in an object");
			break;
		default:
			if ((top.expect == EXPECT_VALUE_OR_END || (top.expect == EXPECT_VALUE && !strict) || top.expect == EXPECT_COMMA_OR_END) && c == ']')
				closeContainer(TYPE_ARRAY, "]");
			else if (top.expect == EXPECT_VALUE_OR_END || top.expect == EXPECT_VALUE)
			{
				top.index++;
				top.expect = EXPECT_COMMA_OR_END;
				startValue(c);
			}
			else if (top.expect == EXPECT_COMMA_OR_END && c == ',')
				top.expect = EXPECT_VALUE;
			else
				throw error("unexpected character '" + c + "' in an array");
			break;
		}
	}

	private void startValue(char c) throws SqlException
	{
		if (buildDom && (c == '{' || c == '['))
		{
			String path = currentPath();
			if (!dom.containsKey(path))
				dom.put(path, "");
		}
		if (c == '{')
		{
			stack.add(new Frame(OBJECT, "{", EXPECT_KEY_OR_END));
			valueType = TYPE_OBJECT;
			begin("{", true);
		}
		else if (c == '[')
		{
			Frame array = new Frame(ARRAY, "[", EXPECT_VALUE_OR_END);
			array.index = -1;
			stack.add(array);
			valueType = TYPE_ARRAY;
			begin("[", true);
		}
		else if (c == '"' || (!strict && c == '\''))
		{
			keyMode = false;
			inString = true;
			quote = c;
			token.setLength(0);
			token.append(c);
		}
		else if (isLiteralChar(c))
		{
			keyMode = false;
			inLiteral = true;
			token.setLength(0);
			token.append(c);
		}
		else
			throw error("unexpected character '" + c + "'");
	}

	private static boolean isLiteralChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '-' || c == '+' || c == '.' || c == '_' || c == '$';
	}

	private void stringDone() throws SqlException
	{
		String raw = token.toString();
		if (keyMode)
		{
			keyMode = false;
			keyName = StringUtils.unescapeJson(raw.substring(1, raw.length() - 1), false);
			stack.get(stack.size() - 1).expect = EXPECT_COLON;
			return;
		}
		if (raw.charAt(0) == '\'')
			raw = "\"" + raw.substring(1, raw.length() - 1).replace("\\'", "'").replace("\"", "\\\"") + "\"";
		primitiveDone(raw, TYPE_STRING);
	}

	private void literalDone() throws SqlException
	{
		String raw = token.toString();
		if (keyMode)
		{
			keyMode = false;
			keyName = raw;
			stack.get(stack.size() - 1).expect = EXPECT_COLON;
			return;
		}
		int type;
		if (raw.equals("true") || raw.equals("false"))
			type = TYPE_BOOLEAN;
		else if (raw.equals("null"))
			type = TYPE_NULL;
		else if (isNumber(raw))
			type = TYPE_NUMBER;
		else if (!strict)
			type = TYPE_STRING;
		else
			throw error("unexpected value '" + raw + "'");
		primitiveDone(raw, type);
	}

	private static boolean isNumber(String s)
	{
		try
		{
			Double.parseDouble(s);
			return !s.endsWith(".") && Character.isDigit(s.charAt(s.length() - 1));
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	private void primitiveDone(String raw, int type) throws SqlException
	{
		valueType = type;
		if (buildDom)
			dom.put(currentPath(), raw);
		value(raw);
		Frame top = stack.get(stack.size() - 1);
		if (top.kind == ARRAY)
			end("", false);
		else
			valueComplete();
	}

	private void closeContainer(int type, String name) throws SqlException
	{
		valueType = type;
		end(name, true);
		stack.remove(stack.size() - 1);
		Frame top = stack.get(stack.size() - 1);
		if (top.kind != ARRAY)
			valueComplete();
	}

	/** The value of a property or of the root is complete: the property (or root) ends. */
	private void valueComplete() throws SqlException
	{
		Frame top = stack.get(stack.size() - 1);
		if (top.kind == MEMBER)
		{
			end(top.name, false);
			stack.remove(stack.size() - 1);
		}
		else if (top.kind == ROOT)
		{
			end("json", false);
			stack.remove(stack.size() - 1);
			documents++;
		}
	}

	private String currentPath()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < stack.size(); i++)
		{
			Frame f = stack.get(i);
			if (f.kind == ROOT || f.kind == MEMBER)
				sb.append('/').append(f.name);
			else if (f.kind == ARRAY && f.index >= 0)
				sb.append("/[").append(f.index + 1).append(']');
		}
		return sb.toString();
	}

	private SqlException error(String message)
	{
		return new SqlException("500", "Invalid JSON markup: " + message + " at position " + position + ".");
	}

	// ---------------------------------------------------------------- events

	private void fireDocumentStart()
	{
		if (listener instanceof XmlHandler)
		{
			((XmlHandler)listener).onDocumentStart();
			((XmlHandler)listener).onStartDocument();
		}
		if (listener instanceof RowEventListener)
			((RowEventListener)listener).onStart();
	}

	private void fireDocumentEnd()
	{
		if (listener instanceof XmlHandler)
		{
			((XmlHandler)listener).onDocumentEnd();
			((XmlHandler)listener).onEndDocument();
		}
		if (listener instanceof RowEventListener)
			((RowEventListener)listener).onFinish();
	}

	private void begin(String name, boolean bracket)
	{
		if (listener instanceof XmlHandler)
		{
			XmlHandler h = (XmlHandler)listener;
			h.onStartContainer(name);
			if (!bracket || fireBrackets)
				h.onStartElement("", name, name, bracket);
		}
		if (listener instanceof RowEventListener)
			((RowEventListener)listener).onBegin(name);
	}

	private void end(String name, boolean bracket)
	{
		if (listener instanceof XmlHandler)
		{
			XmlHandler h = (XmlHandler)listener;
			h.onEndContainer(name);
			if (!bracket || fireBrackets)
				h.onEndElement("", name, name, bracket);
		}
		if (listener instanceof RowEventListener)
			((RowEventListener)listener).onEnd(name);
	}

	private void value(String raw)
	{
		if (listener instanceof XmlHandler)
		{
			((XmlHandler)listener).onValue(raw);
			((XmlHandler)listener).onCharacters(raw);
		}
		if (listener instanceof RowEventListener)
			((RowEventListener)listener).onValue(raw);
	}

	// ---------------------------------------------------------------- state

	/** The type of the value just read or ending (0 object ... 5 null). */
	public int valueType()
	{
		return valueType;
	}

	/** The number of open elements (the root json counts). */
	public int stackDepth()
	{
		return stack.size();
	}

	public int getStackSize()
	{
		return stack.size();
	}

	/** The name of the open element at a depth: json, a property name, { or [. */
	public String nameAt(int depth)
	{
		if (depth < 0 || depth >= stack.size())
			return "";
		return stack.get(depth).name;
	}

	public String getNameAt(int depth)
	{
		return nameAt(depth);
	}

	/** For an array ([) at a depth, the index (0-based) of its current item; else 0. */
	public int indexAt(int depth)
	{
		if (depth < 0 || depth >= stack.size())
			return 0;
		return Math.max(0, stack.get(depth).index);
	}

	public int getIndexAt(int depth)
	{
		return indexAt(depth);
	}

	/** The number of characters read. */
	public int getPosition()
	{
		return position;
	}

	// ---------------------------------------------------------------- values by path

	/** Selects a value of the parsed document by path (/json/name/[1]/...). */
	public void setXPath(String path)
	{
		xpath = path;
	}

	public String getXPath()
	{
		return xpath;
	}

	/** The raw text of the value at the selected path (needs {@link #setBuildDom}), or null. */
	public String getText()
	{
		return dom.get(xpath);
	}

	/** The number of properties (or items) of the object (or array) at the selected path. */
	public int getChildCount()
	{
		String prefix = xpath.endsWith("/") ? xpath : xpath + "/";
		int count = 0;
		for (String key : dom.keySet())
			if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0)
				count++;
		return count;
	}
}
