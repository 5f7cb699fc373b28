package DortaVio;

/**
 * A metadata question of a client (the columns of a table): the schema and table asked about,
 * and the database that answers.
 */
abstract class MetadataQuery
{
	protected String schemaName;
	protected String tableName;
	protected DatabaseHandle handle;

	public void setSchemaName(String schemaName)
	{
		this.schemaName = schemaName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public void setHandle(DatabaseHandle handle)
	{
		this.handle = handle;
	}

	/**
	 * The answer: values by column number.
	 */
	public abstract IndexedValueBase execute() throws Exception;
}
