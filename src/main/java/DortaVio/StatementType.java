package DortaVio;

/**
 * The kinds of SQL statements.
 */
public enum StatementType {
	SELECT,
	INSERT,
	UPDATE,
	DELETE,
	UPSERT,
	MERGE,
	MERGE_UPDATE,
	EXEC,
	SP,
	CACHE,
	CHECKCACHE,
	REPLICATE,
	CREATE,
	DROP,
	ALTERTABLE,
	GETDELETED,
	UNKNOWN
}
