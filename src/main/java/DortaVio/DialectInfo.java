package DortaVio;

/**
 * What a cache or replication database supports: the SQL keywords it takes (CREATE, ALTER, DROP,
 * INSERT, UPDATE, DELETE, MERGE, BULKINSERT..., LIMIT), transactions and call syntax, and the
 * replication settings a CData provider reports in its SYS_SQLINFO table.
 */
public class DialectInfo {
	/** The statements and clauses supported, upper case; null when everything is supported. */
	public String[] keywords;
	/** The connection properties a connection string must hold. */
	public String[] requiredKeys;
	/** The statement used to merge rows into an existing table (UPDATE, UPSERT, MERGE...). */
	public String verb;
	public boolean supportsCallSyntax = true;
	public boolean supportsTransaction = true;
	public String[] sqlCapabilities;
	public boolean mergeAlways;
	public boolean supportsMultipleCatalogs;
	public boolean supportsMultipleSchemas;
	public String[] replicationSkipTables;
	public String replicationMinDateQuery;
	public String replicationMinFunction;
	public String replicationStartDate;
	public String replicationMaxDateQuery;
	public String replicationMaxFunction;
	public String[] ignoreIntervalsOnInitialReplicate;
	public boolean checkcacheUseParentId;
	public String[] replicationTimecheckColumns;
	public boolean capabilitiesLoaded;
	public String[] keyProperties;
	public boolean keyPropertiesLoaded;
}
