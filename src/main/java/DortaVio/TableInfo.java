package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The description of a table (or view) as the metadata and the script operations hand it
 * around: catalog, schema, name, type, source, description, whether it is hidden, and its
 * extra attributes (a flat list of name, value, name, value...). For service descriptions
 * (OData) it also holds the columns, parameters and methods of the script behind it, which it
 * collects from the items of the descriptor of the script (operation <code>rsbGetInfo</code>).
 */
public class TableInfo implements Operation
{
	private String catalog;
	private String schema;
	private String type;
	private String source;
	private boolean hidden;
	private List options;

	public String tableName;
	public String tableType;
	public String connection = "";
	public String description;
	public String methods = "";
	public Vector columns = new Vector();
	public Vector parameters = new Vector();

	public TableInfo()
	{
		this.options = new ArrayList();
	}

	public TableInfo(String catalog, String schema, String tableName, String tableType, String source, String description, boolean hidden, List options)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.tableName = tableName;
		this.type = tableType;
		this.tableType = tableType;
		this.source = source;
		this.description = description;
		this.hidden = hidden;
		this.options = options == null ? new ArrayList() : options;
	}

	/** A copy of a table with other names, type, description, attributes and source. */
	public static TableInfo copyWith(TableInfo table, String catalog, String schema, String tableName, String tableType, String description, List options, String source)
	{
		return new TableInfo(catalog, schema, tableName, tableType, source, description, table.hidden, options == null ? null : new ArrayList(options));
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getName()
	{
		return tableName;
	}

	public String getType()
	{
		return type;
	}

	public String getDescription()
	{
		return description;
	}

	public String getSource()
	{
		return source;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	/** The extra attributes: name, value, name, value... */
	public List getOptions()
	{
		return options;
	}

	/** The value of an extra attribute (case-insensitive name), or null. */
	public String property(String name)
	{
		for (int i = 0; i + 1 < options.size(); i += 2)
		{
			Object key = options.get(i);
			if (key != null && key.toString().equalsIgnoreCase(name))
			{
				Object value = options.get(i + 1);
				return value == null ? null : value.toString();
			}
		}
		return null;
	}

	public String getProperty(String name)
	{
		return property(name);
	}

	/** Sets an extra attribute. */
	@SuppressWarnings("unchecked")
	public void set(String name, String value)
	{
		for (int i = 0; i + 1 < options.size(); i += 2)
		{
			Object key = options.get(i);
			if (key != null && key.toString().equalsIgnoreCase(name))
			{
				options.set(i + 1, value);
				return;
			}
		}
		options.add(name);
		options.add(value);
	}

	/** The column of a service description by name, or null. */
	public ColumnInfo findColumn(String name, boolean ignoreCase)
	{
		for (int i = 0; i < columns.size(); i++)
		{
			ColumnInfo c = (ColumnInfo)columns.get(i);
			if (ignoreCase ? name.equalsIgnoreCase(c.name) : name.equals(c.name))
				return c;
		}
		return null;
	}

	/**
	 * Takes an item of the descriptor of a script (an <code>@info</code> run): the summary gives
	 * the name, type, connection, methods and description of the table, each output item a
	 * column ({@link ServiceColumnInfo}) and each input item a parameter ({@link ProcedureParam}).
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void handleRow(PropertyBag row) throws SqlException
	{
		String kind = row.get("info:type");
		if ("summary".equalsIgnoreCase(kind))
		{
			String name = row.get("info:name");
			if (StringUtils.isNullOrEmpty(name))
				name = row.get("info:title");
			if (!StringUtils.isNullOrEmpty(name))
				tableName = name;
			tableType = firstOf(row, "info:tabletype", "other:tabletype", tableType);
			connection = StringUtils.defaultIfNull(firstOf(row, "info:connection", "other:connection", connection), "");
			methods = StringUtils.defaultIfNull(firstOf(row, "info:methods", "other:methods", methods), "");
			description = firstOf(row, "info:description", "other:description", description);
		}
		else if ("output".equalsIgnoreCase(kind))
		{
			ServiceColumnInfo column = new ServiceColumnInfo(tableName, row);
			if (!StringUtils.isNullOrEmpty(column.name))
				columns.add(column);
		}
		else if ("input".equalsIgnoreCase(kind))
		{
			String name = row.get("info:name");
			if (StringUtils.isNullOrEmpty(name))
				return;
			String mode = row.get("info:mode");
			parameters.add(new ProcedureParam(name, row.get("info:description"), StringUtils.defaultIfNull(row.get("info:required"), "false"),
					StringUtils.isNullOrEmpty(mode) ? "in" : mode, row.get("info:default")));
		}
	}

	/** The first value set among two names of a descriptor item, else the default. */
	private static String firstOf(PropertyBag row, String name, String otherName, String def)
	{
		String value = row.get(name);
		if (StringUtils.isNullOrEmpty(value))
			value = row.get(otherName);
		return StringUtils.isNullOrEmpty(value) ? def : value;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(catalog))
			sb.append(catalog).append('.');
		if (!StringUtils.isNullOrEmpty(schema))
			sb.append(schema).append('.');
		return sb.append(tableName).toString();
	}
}
