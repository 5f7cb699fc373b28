/*
 * Handles a bind packet by parsing its SQL, resolving the target database and checking the session
 * user's privilege for the statement's operation. A denied request is logged at level 0 and
 * answered with an access-denied error result. An allowed request is cached when it has a parsed
 * statement, prepared on the resolved database and registered, and the reply carries the handle
 * id, parameters and columns.
 */
package DortaVio;

/**
 * This class will prepare a sql statement and register the prepared statement
 * for the client connection. 
 *
 */
final class PrepareCommand extends AbstractDatabaseCommand {
	
	/**
	 * Issues the handles for prepared statements; it is passed in and assigned once.
	 */
	private final StatementRegistry registry;
	
	public PrepareCommand(ConnectionContext context, EventLogger logger, StatementRegistry registry) {
		super(context, logger);
		this.registry = registry;
	}

	/**
	 * Checks the user's permission for the statement, prepares it and returns
	 * the description of the prepared statement.
	 */
	@Override
	public CommandResult execute(BindPacket bindPacket) throws Exception {
		context.log(2, connection.getIdentity(), BindPacket.commandTag(bindPacket.getCommand()) + " " + bindPacket.getSql());
		ParsedStatement stmt = ParsedStatement.parseWithFactory(bindPacket.getSql(), ParserFactories.getDefault());
		CommandInfo op = CommandInfo.create(stmt.getSql(), stmt.getStatement());
		String databaseName = helper.resolve(op).getName();
		
		// Runs before the privilege checker is built, since that checker looks up the same
		// database by name.
		checkDatabaseExists(databaseName);
		PrivilegeChecker checker = PrivilegeChecker.forDatabase(connection.getSession().databases,
				connection.getSession().databases.getDatabase(databaseName));
		// On denial the method returns early, so nothing is cached, prepared or registered.
		if (!checker.hasPrivilege(connection.getSession().user.getName(), op.getPrivilege())) {
			String error = Messages.format("Access denied for user '{0}'@'{1}'. {2}", new Object[]{connection.getSession().user.getName(),
					connection.getSession().user.getHost(),
					Messages.format("The user {0} does not have the permission for {1}", new Object[]{
							connection.getSession().user.getName(),
							stmt.getSql()})});
			context.log(0, connection.getIdentity(), error);
			SqlError errVal = SqlError.ACCESS_DENIED.withMessage(error);
			return new ErrorResult(connection, errVal);
		}
		
		// The connection's encoding is read here and stored with the new handle.
		int clientCollation = connection.getEncoding();
		if ( stmt.getStatement() != null ) {
			new StatementCache(connection.getIdentity()).add(stmt);
		}
		// now prepare the statement 
		StatementWrapper wrapper = getDatabase(databaseName).prepare(stmt);
		
		PreparedStatementEntry entry = registry.createHandle(clientCollation, databaseName, wrapper);
		// The entry id is cast to int for the response.
		return new BinaryStreamSource(connection, new PrepareResponse((int) entry.id, entry.parameters, entry.columns));
	}
}
