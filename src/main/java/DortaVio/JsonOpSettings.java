package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The settings of an HTTP operation that reads JSON or XML: the request settings
 * ({@link HttpRequestMessage}) and how the response is read: the format, the repeated element
 * paths that make rows, and the element, aggregate and delimited names by path.
 */
public class JsonOpSettings extends HttpRequestMessage
{
	private FlattenMode format = FlattenMode.JSON;
	private boolean callbackEnabled;
	private Object viewOptions;
	private final Hashtable aggregateNames = new Hashtable();
	private final Hashtable elementNames = new Hashtable();
	private final Hashtable delimitedNames = new Hashtable();
	private final List<String> repeatElementPaths = new ArrayList<String>();
	private final List<String> subRepeatElements = new ArrayList<String>();

	public JsonOpSettings()
	{
	}

	/** Settings read from the options (input item) of an operation. */
	public JsonOpSettings(QueryContext2 context) throws SqlException
	{
		loadOptions(context.getOptions());
	}

	/**
	 * Reads the settings from the options of an operation: the HTTP settings (url, method,
	 * postdata, content type, proxy...), and repeatelementxpath#, subrepeatelement#,
	 * elementname#/elementpath#, aggregatename#/aggregatepath#, delimitedname#/delimitedpath#.
	 */
	@SuppressWarnings("unchecked")
	public void loadOptions(PropertyBag options)
	{
		if (options == null)
			return;
		Hashtable<String, String> http = new Hashtable<String, String>();
		for (Object k : options.keyNames())
		{
			String key = (String)k;
			String value = options.get(key);
			if (value != null && !key.endsWith("#"))
				http.put(key, value);
		}
		setOptions(http);
		readList(options, "repeatelementxpath#", repeatElementPaths);
		readList(options, "subrepeatelement#", subRepeatElements);
		readPairs(options, "elementpath#", "elementname#", elementNames);
		readPairs(options, "aggregatepath#", "aggregatename#", aggregateNames);
		readPairs(options, "delimitedpath#", "delimitedname#", delimitedNames);
		String single = options.get("repeatelementxpath");
		if (!StringUtils.isNullOrEmpty(single) && !repeatElementPaths.contains(single))
			repeatElementPaths.add(single);
		callbackEnabled = StringUtils.toBoolean(options.get("callback"), callbackEnabled);
	}

	private static void readList(PropertyBag options, String name, List<String> target)
	{
		for (int i = 0; i < options.valueCount(name); i++)
		{
			String v = options.valueAt(name, i);
			if (!StringUtils.isNullOrEmpty(v) && !target.contains(v))
				target.add(v);
		}
	}

	@SuppressWarnings("unchecked")
	private static void readPairs(PropertyBag options, String pathName, String nameName, Hashtable target)
	{
		int n = Math.min(options.valueCount(pathName), options.valueCount(nameName));
		for (int i = 0; i < n; i++)
		{
			String path = options.valueAt(pathName, i);
			String name = options.valueAt(nameName, i);
			if (path != null && name != null)
				target.put(path, name);
		}
	}

	public FlattenMode getFormat()
	{
		return format;
	}

	public void setMode(FlattenMode format)
	{
		this.format = format;
	}

	public void setFlattenMode(FlattenMode format)
	{
		this.format = format;
	}

	public void set(FlattenMode format)
	{
		this.format = format;
	}

	public boolean isCallbackEnabled()
	{
		return callbackEnabled;
	}

	public void setCallbackEnabled(boolean enabled)
	{
		callbackEnabled = enabled;
	}

	/** The data posted with the request. */
	public String getFormData()
	{
		return getPostData();
	}

	public Object getViewOptions()
	{
		return viewOptions;
	}

	public void setViewOptions(Object viewOptions)
	{
		this.viewOptions = viewOptions;
	}

	/** Reads the element at a path as an aggregate (one column with the raw value) named name. */
	@SuppressWarnings("unchecked")
	public void addAggregate(String name, String path)
	{
		aggregateNames.put(path, name);
	}

	@SuppressWarnings("unchecked")
	public void addElementName(String name, String path)
	{
		elementNames.put(path, name);
	}

	public void addRepeatElementPath(String path)
	{
		if (!repeatElementPaths.contains(path))
			repeatElementPaths.add(path);
	}

	public Hashtable getAggregateNames()
	{
		return aggregateNames;
	}

	public Hashtable getElementNames()
	{
		return elementNames;
	}

	public Hashtable getDelimitedNames()
	{
		return delimitedNames;
	}

	public List<String> getRepeatElementPaths()
	{
		return repeatElementPaths;
	}

	public List<String> getSubRepeatElements()
	{
		return subRepeatElements;
	}
}
