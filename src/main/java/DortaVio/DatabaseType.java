package DortaVio;

/**
 * The wire protocol a database of the remoting server is served with.
 */
enum DatabaseType
{
	MYSQL,
	TDS
}
