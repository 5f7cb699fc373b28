package DortaVio;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The base of the writers of the items of a run in a text format (CSV, TSV...): {@link #configure}
 * readies the writer for the run, {@link #beginOutput} starts the output, {@link #writeRow} writes
 * an item and {@link #writeError} the error of the run.
 * <p>
 * What the base reads for the writers: the request of the run (output format, query string), the
 * fields the script of the run declares (written all when it declares some, with their data types
 * for the conversion of the values), the columns the request asks for (parameter
 * <code>columnnames</code>, a comma-separated list) and whether names are written bare or
 * qualified by their table (parameter <code>qualifynames</code>).
 */
public abstract class AbstractResultWriter
{
	/** Whether the writer writes all the fields the script declares (else the attributes of the first item). */
	protected boolean allColumns;
	/** The columns the request asks for, by name without case ("*" for all); empty for all. */
	protected Map<String, String> columnFilter = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/** Whether names are written without the name of their table. */
	protected boolean useBareNames = true;

	private final Vector<String> allColumnNames = new Vector<String>();
	private final Map<String, String> columnTypes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private String tableName;

	/**
	 * Readies the writer for a run: completes the request of the run from its input item (the
	 * output format its flags ask for, the query string of its parameters) and reads the fields
	 * the script of the run declares.
	 */
	public void configure(ServiceContext context) throws SqlException
	{
		ParameterSet input = context.getParameters();
		if (context.request.format == null)
		{
			String format = EnumerationUtils.getFormat(input);
			context.request.format = format != null ? format : StringUtils.defaultIfNull(context.getState().formatter, "");
		}
		if (context.request.queryString == null)
		{
			StringBuilder query = new StringBuilder();
			for (String name : input.findKeys("*"))
			{
				for (String value : input.getValues(name))
				{
					if (query.length() > 0)
						query.append('\t');
					query.append(name).append('=').append(value == null ? "" : value);
				}
			}
			context.request.queryString = query.toString();
		}
		columnFilter.clear();
		String columns = input.getValue("columnnames");
		if (!StringUtils.isBlank(columns))
		{
			for (String column : StringUtils.split(columns, true, ','))
			{
				if (column.length() > 0)
					columnFilter.put(column, column);
			}
		}
		useBareNames = !StringUtils.toBoolean(input.getValue("qualifynames"), false);
		allColumnNames.clear();
		columnTypes.clear();
		ScriptFile script = context.getSource();
		tableName = input.getValue("table");
		if (script != null)
		{
			if (StringUtils.isNullOrEmpty(tableName) && script.name != null)
			{
				tableName = script.name;
				int dot = tableName.lastIndexOf('.');
				if (dot > 0)
					tableName = tableName.substring(0, dot);
			}
			OutputDataSet dataSet = script.root == null && script.path == null ? null : OutputDataSet.fromScript(script);
			if (dataSet != null)
			{
				for (int i = 0; i < dataSet.fields.size(); i++)
				{
					FieldInfo field = (FieldInfo)dataSet.fields.get(i);
					allColumnNames.add(field.name);
					if (!StringUtils.isNullOrEmpty(field.format))
						columnTypes.put(field.name, field.format);
				}
			}
		}
		allColumns = allColumnNames.size() > 0;
	}

	/** The names of the fields the script of the run declares, in their order. */
	public Vector getAllColumnNames()
	{
		return new Vector<String>(allColumnNames);
	}

	/** The table a column belongs to: the input <code>table</code>, else the name of the script of the run. */
	protected String tableNameOf(String column)
	{
		return tableName;
	}

	/** The data type the script declares for a column, or null when it declares none. */
	protected String aliasOf(String column)
	{
		return columnTypes.get(column);
	}

	/**
	 * A value in the text form of its data type: numbers without the spaces around them, booleans
	 * as true or false (also from yes/no, on/off, 1/0); a value that does not read as its type, or
	 * of another type, is written as it is.
	 */
	protected String convertValue(String value, String type)
	{
		String t = type == null ? "" : type.toLowerCase();
		if (t.equals("int") || t.equals("integer") || t.equals("long") || t.equals("short") || t.equals("double")
				|| t.equals("float") || t.equals("decimal") || t.equals("number"))
		{
			String v = value.trim();
			if (v.matches("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?"))
				return v;
		}
		else if (t.equals("bool") || t.equals("boolean"))
		{
			String v = value.trim();
			if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1"))
				return "true";
			if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off") || v.equals("0"))
				return "false";
		}
		return value;
	}

	/** Starts the output. */
	public abstract void beginOutput(ServiceContext context) throws SqlException;

	/** Writes an item. */
	public abstract void writeRow(ServiceContext context, ParameterSet row) throws SqlException;

	/** Writes the error of the run. */
	public abstract void writeError(ServiceContext context, SqlException e) throws SqlException;
}
