package DortaVio;

/**
 * Executes DELETE statements: the statement runs as one statement on the
 * data source.
 */
class DeleteCommand extends InsertCommand {

	@Override
	protected ResultSetWrapper executeStatement() throws Exception {
		return executeQuery();
	}
}
