package DortaVio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the output of a request of a session as a JSON result: {@link #configure} readies the
 * handler for the request and makes it receive the items the run of the request pushes;
 * {@link #execute} then writes them to the output stream of the run:
 * <pre>{"@odata.context":"&lt;url&gt;$metadata#&lt;resultType&gt;","value":[ ...items... ]}</pre>
 * Each item is an object of its columns; with {@link #wrapResults} it is wrapped in an object
 * under the entity name. A run that failed is written as <code>{"error":{"code":...,"message":...}}</code>.
 */
public class OutputHandlerBase implements Operation
{
	/** Whether each item is written wrapped in an object under the entity name. */
	protected boolean wrapResults = true;
	/** The type of the result as the context URL names it. */
	protected String resultType;
	/** The schema of the entities (the input <code>odata:schema</code>, else "Schema"). */
	protected String schemaName;
	/** The entity of the request (the input <code>odata:table</code>, else the name of the script). */
	protected String entityName;
	/** The fields the script of the request declares, or null when it declares none. */
	protected OutputDataSet dataSet;
	/** How columns are written, by lower-case column name; columns without an entry are written as they are. */
	protected final Map<String, OutputFormat.ColumnFormat> columnFormats = new LinkedHashMap<String, OutputFormat.ColumnFormat>();
	/** Whether the run writes its output itself (formatter "null"): then nothing is written here. */
	protected boolean rawOutput;
	/** The number of items received. */
	protected int outputCount;

	private final List<PropertyBag> items = new ArrayList<PropertyBag>();

	/** Readies the handler for the request and adds it to the receivers of the pushed items. */
	public void configure(RequestContext reqCtx) throws SqlException
	{
		ServiceContext service = reqCtx.getServiceContext();
		ParameterSet input = reqCtx.getParameters();
		schemaName = StringUtils.isNullOrEmpty(input.getValue("odata:schema")) ? "Schema" : input.getValue("odata:schema");
		ScriptFile script = service.getSource();
		entityName = input.getValue("odata:table");
		if (StringUtils.isNullOrEmpty(entityName))
		{
			entityName = script == null || script.name == null ? "Entity" : script.name;
			int dot = entityName.lastIndexOf('.');
			if (dot > 0)
				entityName = entityName.substring(0, dot);
		}
		resultType = schemaName + "." + entityName;
		dataSet = script == null ? null : OutputDataSet.fromScript(script);
		rawOutput = "null".equals(service.getState().formatter);
		outputCount = 0;
		items.clear();
		service.addSink(this);
	}

	/** Receives an item of the run. */
	@Override
	public void handleRow(PropertyBag row) throws SqlException
	{
		outputCount++;
		if (!rawOutput)
			items.add(row);
	}

	/** Writes the items received (or the error of the run) to the output stream of the run. */
	public void execute(RequestContext reqCtx) throws SqlException
	{
		ServiceContext service = reqCtx.getServiceContext();
		service.removeSink(this);
		if (rawOutput)
			return;
		SqlException error = service.getLastError();
		setErrorStatus(reqCtx, error != null);
		StringBuilder out = new StringBuilder();
		if (error != null)
		{
			out.append("{\"error\":{\"code\":").append(StringUtils.escapeJson(error.getCode(), true))
				.append(",\"message\":").append(StringUtils.escapeJson(error.getMessage(), true)).append("}}");
		}
		else
		{
			out.append("{\"@odata.context\":")
				.append(StringUtils.escapeJson(EnumerationUtils.getBaseUrl() + "$metadata#" + resultType, true))
				.append(",\"value\":[");
			for (int i = 0; i < items.size(); i++)
			{
				if (i > 0)
					out.append(',');
				if (wrapResults)
					out.append('{').append(StringUtils.escapeJson(entityName, true)).append(':');
				writeItem(out, items.get(i));
				if (wrapResults)
					out.append('}');
			}
			out.append("]}");
		}
		OutputStream os = service.output;
		if (os == null)
			return;
		try
		{
			os.write(out.toString().getBytes("UTF-8"));
			os.flush();
		}
		catch (IOException e)
		{
			throw new SqlException("rsb:Output", "The output could not be written: " + e.getMessage(), e);
		}
	}

	/** Writes an item as an object of its columns (arrays for columns of several values). */
	protected void writeItem(StringBuilder out, PropertyBag item)
	{
		out.append('{');
		String[] names = item.keys();
		for (int i = 0; i < names.length; i++)
		{
			String name = names[i];
			OutputFormat.ColumnFormat format = columnFormats.get(name.toLowerCase());
			if (i > 0)
				out.append(',');
			out.append(StringUtils.escapeJson(format == null ? name : format.title, true)).append(':');
			int count = item.valueCount(name);
			if (count > 1)
				out.append('[');
			for (int j = 0; j < Math.max(count, 1); j++)
			{
				if (j > 0)
					out.append(',');
				String value = item.valueAt(name, j);
				out.append(OutputFormat.toJson(format == null ? null : format.format, value));
			}
			if (count > 1)
				out.append(']');
		}
		out.append('}');
	}

	/** Notes on the response item (<code>_response</code>) whether the request failed: status 500 or 200. */
	protected void setErrorStatus(RequestContext reqCtx, boolean value) throws SqlException
	{
		ParameterSet resp = reqCtx.getParameterSet("_response");
		if (resp != null)
			resp.set("statuscode", value ? "500" : "200");
	}
}
