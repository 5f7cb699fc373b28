package DortaVio;

import java.util.Hashtable;

/**
 * A column of a table as the descriptor of its script gives it (an output row of an
 * <code>@info</code> run: <code>info:name</code>, <code>info:datatype</code>, <code>info:iskey</code>...),
 * for the service descriptions (OData) built from scripts.
 */
public class ServiceColumnInfo extends ColumnInfo
{
	private final String table;
	private final Hashtable<String, String> attributes = new Hashtable<String, String>();

	/**
	 * A column of a descriptor row.
	 * @param table the table (script) the column belongs to
	 * @param row the output row of the descriptor
	 */
	public ServiceColumnInfo(String table, PropertyBag row)
	{
		this.table = table;
		for (Object key : row.keyNames())
		{
			String value = row.get((String)key);
			if (value != null)
				attributes.put(((String)key).toLowerCase(), value);
		}
		this.name = getAttribute("info:name");
		this.alias = getAttribute("info:alias");
		this.description = getAttribute("info:description");
		this.dataType = getAttribute("info:datatype");
		this.size = getAttribute("info:columnsize");
		this.isKey = getAttribute("info:iskey");
		this.isNullable = getAttribute("info:isnullable");
		this.relationships = getAttribute("info:relationships");
		if (this.relationships == null)
			this.relationships = getAttribute("info:references");
	}

	/** Scripts have no catalog. */
	@Override
	public String getCatalog()
	{
		return null;
	}

	/** Scripts have no schema. */
	@Override
	public String getSchema()
	{
		return null;
	}

	@Override
	public String getTable()
	{
		return table;
	}

	/** The JDBC type of the data type the script declares (string when it declares none). */
	@Override
	public int getDataType()
	{
		return SqlTypes.toJdbcType(StringUtils.isNullOrEmpty(dataType) ? "string" : dataType);
	}

	/** The scale the script declares (<code>info:scale</code>), 0 when it declares none. */
	@Override
	public int getScale()
	{
		return StringUtils.parseInt(getAttribute("info:scale"), 0);
	}

	/** A value of the descriptor row (case-insensitive name), or null. */
	@Override
	public String getAttribute(String key)
	{
		return key == null ? null : attributes.get(key.toLowerCase());
	}
}
