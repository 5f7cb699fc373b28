package DortaVio;

/**
 * The settings a provider registers for the engine: what the data source supports and how the engine
 * reads and writes it (paging, batching, metadata caching, replication...). Each key is named as the
 * setting it stands for.
 */
public enum ConfigKey {
	ADOOpsFullColumnNameForJoins,
	ADOOpsTableAliasAsPrefix,
	AllowScalarFunctions,
	AllowUpdateKeys,
	AllowUpdatesWithoutKey,
	AltQueryProcessor,
	BatchOperationMode,
	CacheMetadataIndex,
	CacheMetadataProcedureParameters,
	CacheMetadataProcedures,
	CacheMetadataSchemas,
	CacheMetadataTableColumns,
	CacheMetadataTables,
	ClientPagingMode,
	CustomizedTableTypeExtension,
	Dialect,
	FlexibleSchema,
	IdentifierCloseQuote,
	IdentifierOpenQuote,
	IgnoreIntervalsOnInitialReplicate,
	MaxCachePageCount,
	MaxKeyColumnSize,
	MergeAlways,
	OptimizationEtc,
	PagingMode,
	ParallelLevel,
	PreferredDateFormats,
	QueryFullMetadata,
	QuerySlicer,
	ReplicationMinDateQuery,
	ReplicationMinFunction,
	ReplicationSkipTables,
	ReplicationStartDate,
	ReplicationSupportDeleted,
	SQLCapabilityCriteria,
	SourceDatetimeStringFormat,
	SupportsMultipleCatalogs,
	SupportsMultipleSchemas,
	UseNewHttpApi,
	UseOAuth,
	ValidateInsertColumns;
}
