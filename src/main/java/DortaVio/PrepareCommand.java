package DortaVio;

/**
 * This class will prepare a sql statement and register the prepared statement
 * for the client connection. 
 *
 */
final class PrepareCommand extends AbstractDatabaseCommand {
	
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
	public CommandResult executeStatement(BindPacket bindPacket) throws Exception {
		context.log(2, connection.getTag(), BindPacket.kindName(bindPacket.getKind()) + " " + bindPacket.getSql());
		ParsedStatement stmt = ParsedStatement.parseWithFactory(bindPacket.getSql(), ParserFactories.getDefault());
		Operation op = Operation.create(stmt.getSql(), stmt.getStatement());
		String databaseName = resolver.resolve(op).getName();
		
		checkDatabaseExists(databaseName);
		PermissionChecker checker = PermissionChecker.create(connection.getServer().security,
				connection.getServer().security.getDatabaseRules(databaseName));
		if (!checker.isAllowed(connection.getSession().user.getName(), op.getAction())) {
			String error = Messages.format("Access denied for user '{0}'@'{1}'. {2}", new Object[]{connection.getSession().user.getName(),
					connection.getSession().user.getHost(),
					Messages.format("The user {0} does not have the permission for {1}", new Object[]{
							connection.getSession().user.getName(),
							stmt.getSql()})});
			context.log(0, connection.getTag(), error);
			SqlError errVal = SqlError.ACCESS_DENIED.withMessage(error);
			return new ErrorResult(connection, errVal);
		}
		
		int clientConnectionId = connection.getConnectionId();
		if ( stmt.getStatement() != null ) {
			new StatementCache(connection.getTag()).add(stmt);
		}
		// now prepare the statement 
		StatementWrapper wrapper = getDatabase(databaseName).prepare(stmt);
		
		PreparedStatementEntry entry = registry.register(clientConnectionId, databaseName, wrapper);
		return new BinaryStreamSource(connection, new PrepareResponse((int) entry.id, entry.parameterTypes, entry.resultColumns));
	}
}
