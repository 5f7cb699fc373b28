package DortaVio;

/**
 * Executes UPSERT statements: the statement runs as one statement on the
 * data source, which inserts the rows or replaces those it already has.
 */
class UpsertCommand extends InsertCommand {

	@Override
	protected ResultSetWrapper executeStatement() throws Exception {
		return executeQuery();
	}
}
