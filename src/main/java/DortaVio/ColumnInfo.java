package DortaVio;

/**
 * The base of a column description: the names and the type a reader reports for one column.
 * The public fields hold the textual form a service description (OData) gives of a column.
 */
public abstract class ColumnInfo {
	public String name;
	public String alias;
	public String description;
	public String dataType;
	public String size;
	public String isKey;
	public String isNullable;
	public String relationships;

	public String getName() {
		return this.name;
	}

	public abstract String getCatalog();

	public abstract String getSchema();

	public abstract String getTable();

	public abstract int getDataType();

	public abstract int getScale();

	public abstract String getAttribute(String key);
}
