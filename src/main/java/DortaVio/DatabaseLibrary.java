package DortaVio;

/**
 * The databases that have a dialect of their own as cache or replication targets.
 */
public enum DatabaseLibrary
{
	Oracle,
	Derby,
	MySQL,
	PostgreSQL,
	SQLServer,
	AmazonRedshift,
	Sqlite,
	Generic
}
