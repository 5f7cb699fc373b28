/*
 * Runs a batch of SQL text from a client by splitting it into statements, executing each in order
 * and returning their results together as one composite result. For each statement,
 * executeStatement logs it, turns a parse error into an error packet, resolves the target database
 * and checks the session user's privilege. It then dispatches on the statement's clause type to a
 * query, update, stored-call, session-variable, database-switch or listener-notification path.
 * Special functions, @@ variables and SHOW VARIABLE answers come from session state, while real
 * queries and updates go through database handles from getDatabase. When the connection has
 * statistics, a finally block records each statement's elapsed time and outcome.
 */
package DortaVio;

/**
 * Fields used here but not declared (context, connection, helper, sharedState) come from
 * AbstractDatabaseCommand, so this handler depends on the superclass having set them up.
 */
final class QueryHandler extends AbstractDatabaseCommand {

    public QueryHandler(ConnectionContext context,
                        EventLogger log) {
        super(context, log);
    }

    @Override
    public CommandResult execute(BindPacket command) throws Exception {
        // The whole SQL string is parsed up front with the default parser factory, so a
        // multi-statement packet yields one entry per statement, in source order.
        ParsedStatement[] stmt = ParsedStatement.parseAllWith(command.getSql(), ParserRegistry.defaultFactory());

        CommandResult[] result = new CommandResult[stmt.length];
        for (int i = 0; i < stmt.length; i++) {
            // hasMoreResults is true for every statement except the last; with three statements
            // the flags are true, true, false, which tells the client whether another result
            // follows.
            result[i] = executeStatement(stmt[i], i + 1 < stmt.length);
        }

        // Results are kept in statement order; an exception from any statement escapes the loop,
        // so no composite is built for that batch.
        return new CompositeCounter(result);
    }

    /**
     * status starts at 0 and every error path sets it to 1 before leaving, so the finally block
     * can report success as status == 0; dbname and db start empty and null so statistics can
     * still be recorded when the statement fails before they are resolved.
     */
    private CommandResult executeStatement(ParsedStatement parsed, boolean hasMoreResults) throws Exception {
        long start = System.currentTimeMillis();
        int status = 0;

        String dbname = "";
        DatabaseObject db = null;

        try {
            CommandInfo cmd = CommandInfo.create(parsed.getSql(), parsed.getStatement());
            // For begin, commit and rollback, the command info is rebuilt from the factory's
            // rendering of the statement instead of the client's raw text, so the name logged
            // below is the rendered form.
            if (parsed.getStatement() instanceof BeginStatement ||
                parsed.getStatement() instanceof CommitStatement ||
                parsed.getStatement() instanceof RollbackStatement) {
                cmd = CommandInfo.create(ParserRegistry.defaultFactory().render(parsed.getStatement()), parsed.getStatement());
            }

            // stripLineBreaks keeps a multi-line statement on a single log line.
            this.context.log(2, connection.getIdentity(), BindPacket.commandTag(3) + ": " + stripLineBreaks(cmd.getName()));

            // A parse error is answered with a general-error payload instead of an exception, so
            // the remaining statements in the batch still run.
            if (parsed.getError() != null) {
                this.context.log(0, connection.getIdentity(), WriteException.formatError(parsed.getError()));
                status = 1;
                String msg = StringUtils.trimMessage(parsed.getError());
                return new PayloadTask(this.connection, ByteSource2.GENERAL_ERROR.error(msg));
            }

            // The helper decides which database the command targets; that name is then looked up
            // in the session's database list, and a missing entry produces an unknown-database
            // error packet.
            dbname = helper.resolve(cmd).getName();

            db = connection.getSession().databases.getDatabase(dbname);

            if (null == db) {
                String msg = LocalizedMessages.format("Unknown database '{0}'.", dbname);
                this.context.log(0, connection.getIdentity(), msg);
                status = 1;

                return new PayloadTask(this.connection, ByteSource2.UNKNOWN_DATABASE.error(msg));
            }

            //检查权限.
            PrivilegeChecker modifier = PrivilegeChecker.forDatabase(connection.getSession().databases, db);
            // The privilege check runs only after the database is known because the checker is
            // built for that database; the denial message has the form "Access denied for user
            // '<user>'@'<host>'." followed by the user and the command name.
            if (!modifier.hasPrivilege(connection.getSession().user.getName(), cmd.getPrivilege())) {
                String msg = MessageFormatter.format("Access denied for user '{0}'@'{1}'. {2}",
                        connection.getSession().user.getName(),
                        connection.getSession().user.getHost(),
                        MessageFormatter.format("The user {0} does not have the permission for {1}",
                                connection.getSession().user.getName(),
                                cmd.getName()));
                this.context.log(0, connection.getIdentity(), msg);
                status = 1;

                return new PayloadTask(this.connection, ByteSource2.ACCESS_DENIED.error(msg));
            }

            // params starts empty; executeQuery may append @-variable bindings to it before the
            // query is rendered.
            ColumnList2 params = new ColumnList2();

            JoinVisitable clause = cmd.getClause();
            // Every statement that has a clause is recorded under the connection identity before
            // dispatch, whatever its type.
            if (clause != null) {
                new StatementRecorder(connection.getIdentity()).record(parsed);
            }
            // Plain selects become a result-set command, while update, delete and replace clauses
            // all go through executeUpdate and answer with an OK packet that carries the
            // affected-row count.
            if (clause instanceof Clause) {
                QueryResult rowset = executeQuery(parsed, params, dbname);
                return new ResultCommand(this.context, this.connection, rowset, hasMoreResults);
            } else if (clause instanceof UpdateClause) {
                int rows = executeUpdate(parsed, params, dbname);
                return new ResponseCommand(this.connection, new OkPacket(rows), hasMoreResults);
            } else if (clause instanceof DeleteStatement) {
                int rows = executeUpdate(parsed, params, dbname);
                return new ResponseCommand(this.connection, new OkPacket(rows), hasMoreResults);
            } else if (clause instanceof ReplaceClause) {
                int rows = executeUpdate(parsed, params, dbname);
                return new ResponseCommand(this.connection, new OkPacket(rows), hasMoreResults);
            } else if (clause instanceof ExecClause) {
                //TODO 存储过程的调用，需要完成.
            } else if (clause instanceof CallStatement) {
                // A CALL is run through executeSelect and its rows are returned as a result set.
                QueryResult result = executeSelect(parsed, dbname);
                return new ResultCommand(this.context, this.connection, result, hasMoreResults);
            } else if (clause instanceof PrepareStatement) {
                // The prepared statement's options and the database handle configure a reader,
                // whose output is sent back as a result set.
                ReaderFactory factory = new ReaderFactory();
                factory.setSql(dbname);
                factory.setOptions(clause.getOptions());
                factory.setDatabase(getDatabase(dbname));
                return new ResultCommand(this.context, this.connection, (QueryResult) factory.createReader(), hasMoreResults);
            } else if (clause instanceof ShowStatement) {
                // The listener is told about the thread only for SHOW statements of kind 10, and
                // only when the session has a listener.
                if (connection.getSession().listener != null &&
                    ((ShowStatement) clause).getKind() == 10) {
                    connection.getSession().listener.notifyThread(connection.getIdentity());
                }

                // SHOW answers are built by a query against the INFORMATION_SCHEMA handle, capped
                // by the connection's max rows, with the parsed statement attached.
                InfoSchemaQuery query = new InfoSchemaQuery(connection.getSession(),
                    getDatabase("INFORMATION_SCHEMA"),
                    connection.getMaxRows());
                query.setSql(dbname);
                query.setDatabase(getDatabase(dbname));
                query.setStatement(parsed);
                return new ResultCommand(this.context, this.connection, (QueryResult) query.build(), hasMoreResults);
            } else if (clause instanceof SetStatement) {
                //只允许设置定义的变量.
                applySetVariables((SetStatement) clause);
            } else if (clause instanceof ShowVariableStatement) {
                ShowVariableStatement show = (ShowVariableStatement) clause;
                // The scope and name come straight from the statement, so SHOW VARIABLE reads
                // whichever scope the client named.
                QueryResult result = selectVariable(show.getScope(), show.getName());
                //返回变量值.
                return new ResultCommand(this.context, this.connection, result, hasMoreResults);
            } else if (clause instanceof SkipStatement) {
                // Statements that need no work still get a valid, column-less result set in reply.
                QueryResult result = emptyResult((SkipStatement) clause);
                return new ResultCommand(this.context, this.connection, result, hasMoreResults);
            } else if (clause instanceof UseStatement) {
                // USE changes the session's current database only when the connection knows the
                // name; the literal name NULL leaves it unchanged but still answers OK, and any
                // other unknown name returns an error packet.
                String databaseName = ((UseStatement) clause).getDatabaseName();
                //switch database.
                if (connection.hasDatabase(databaseName)) {
                    connection.getSession().database = connection.getSession().databases.getDatabase(databaseName);
                } else if (!StringUtils.isEqual(databaseName, "NULL")) {
                    //return errors.
                    String msg = LocalizedMessages.format("Unknown database '{0}'.", databaseName);
                    this.context.log(0, connection.getIdentity(), msg);
                    return new PayloadTask(this.connection, new ByteSource2(1049, "42000", msg)); //unknown database.
                }

                // All zero counts plus a localized message make up the confirmation sent after a
                // successful or NULL switch.
                return new ResponseCommand(this.connection,
                        new OkPacket(0, 0, 0, LocalizedMessages.message("Database Changed.")),
                        hasMoreResults);

            } else if (clause instanceof CommitStatement) {
                // Commit, lock, unlock, rollback and flush each pass the statement and the current
                // database name (null if none) to the listener, then notify the thread; afterwards
                // they fall through to the shared response at the end.
                if (connection.getSession().listener != null) {
                    connection.getSession().listener.notifyStatement(
                            connection.getIdentity(),
                            connection.getSession().database != null ? connection.getSession().database.getName() : null,
                            cmd);
                    connection.getSession().listener.notifyThread(connection.getIdentity());
                }
            } else if (clause instanceof BeginStatement) {
                // Begin differs from the neighbouring transaction branches: it reports the
                // statement but does not call notifyThread.
                if (connection.getSession().listener != null) {
                    connection.getSession().listener.notifyStatement(
                            connection.getIdentity(),
                            connection.getSession().database != null ? connection.getSession().database.getName() : null,
                            cmd);
                }
            } else if (clause instanceof LockTablesStatement) {
                if (connection.getSession().listener != null) {
                    connection.getSession().listener.notifyStatement(
                            connection.getIdentity(),
                            connection.getSession().database != null ? connection.getSession().database.getName() : null,
                            cmd);
                    connection.getSession().listener.notifyThread(connection.getIdentity());
                }
            } else if (clause instanceof UnlockTablesStatement) {
                if (connection.getSession().listener != null) {
                    connection.getSession().listener.notifyStatement(
                            connection.getIdentity(),
                            connection.getSession().database != null ? connection.getSession().database.getName() : null,
                            cmd);
                    connection.getSession().listener.notifyThread(connection.getIdentity());
                }
            } else if (clause instanceof RollbackStatement) {
                if (connection.getSession().listener != null) {
                    connection.getSession().listener.notifyStatement(
                            connection.getIdentity(),
                            connection.getSession().database != null ? connection.getSession().database.getName() : null,
                            cmd);
                    connection.getSession().listener.notifyThread(connection.getIdentity());
                }
            } else if (clause instanceof FlushStatement) {
                if (connection.getSession().listener != null) {
                    connection.getSession().listener.notifyStatement(
                            connection.getIdentity(),
                            connection.getSession().database != null ? connection.getSession().database.getName() : null,
                            cmd);
                    connection.getSession().listener.notifyThread(connection.getIdentity());
                }
            } else if (clause instanceof ExplainStatement) {
                // Explain runs through executeUpdate with null params and its row count is
                // discarded; the reply is the shared response below.
                executeUpdate(parsed, null, dbname);
            }

            // Every branch that did not return earlier, such as SET, EXPLAIN, the listener
            // notifications and statements without a clause, ends here with a response built from
            // sharedState.
            return new ResponseCommand(this.connection, this.sharedState, hasMoreResults);
        } catch (Exception e) {
            // Failure is marked before rethrowing so the finally block records the statement as
            // unsuccessful; the exception still propagates and ends the batch in execute.
            status = 1;
            throw e;
        } finally {
            // Elapsed milliseconds run from method entry; the path is empty when no database was
            // resolved, so early failures are still recorded.
            long elapsed = System.currentTimeMillis() - start;
            ServerStatistics stats = this.connection.getStatistics();
            if (stats != null) {
                stats.record("MySQL",
                        dbname,
                        db != null ? db.getPath() : "",
                        connection.getSession().user.getName(),
                        elapsed,
                        status == 0);
            }
        }
    }

    public static String stripLineBreaks(String value) {
        // CRLF is replaced first, then lone LF and CR, each with one space, so "a\r\nb" becomes "a
        // b" rather than "a  b".
        return StringUtils.replace(StringUtils.replace(StringUtils.replace(value, "\r\n", " "), "\n", " "), "\r", " ");
    }


    /**
     * Runs a stored call by name with its arguments bound as VARCHAR parameters, and returns the
     * rows with column metadata computed under the connection's max-row limit.
     */
    private QueryResult executeSelect(ParsedStatement parsed, String dbName) throws Exception {
        DatabaseHandle db = getDatabase(dbName);
        int maxRows = connection.getMaxRows();

        CallStatement call = parsed.getCall();
        ColumnList<LiteralValue> arguments = call.getParams();
        ColumnList2 params = new ColumnList2();
        ColumnList2 names = new ColumnList2();
        for (int i = 0; i < arguments.size(); i++) {
            LiteralValue arg = arguments.get(i);
            // The third argument is 0 for an unnamed argument, 2 for a named one with a value and
            // 1 for a named one whose value is null; for example, a named argument with value "5"
            // gets 2.
            Param param = new Param(arg.getName(),
                    java.sql.Types.VARCHAR,
                    arg.getName() == null ? 0 : (arg.getValue() != null ? 2 : 1),
                    arg.getValue());
            if (arg.getName() != null) {
                names.add(param);
            }

            params.add(param);
        }

        ResultSetWrapper instance = db.query(call.getName(), params);
        ColumnMetadata[] columns = ResultMetadata.describe(instance, maxRows);

        return new QueryResult(dbName, columns, instance);
    }

    /**
     * Checks run in a fixed order: special functions other than identity queries, then a single @@
     * variable, then @-variable binding, then the identity rewrite, and finally the real query.
     */
    private QueryResult executeQuery(ParsedStatement parsed, ColumnList2 params, String dbName) throws Exception {
        //特殊函数处理.
        String functionName = FunctionNames.functionNameOf(parsed.getStatement());
        // Identity queries are kept out of the special-function path so they can be rerouted below
        // to the connection's default database.
        if (functionName != null &&
            !isIdentityQuery(parsed.getStatement().getColumns())) {
            return selectSpecialFunction(functionName);
        }

        //处理@@形式的查询
        if (isSingleUserVariable(parsed.getStatement().getColumns())) { //@@xxx形式查询.
            // A lone @@name column is answered from GLOBAL scope using the literal's name, without
            // touching the database.
            LiteralValue value = (LiteralValue) parsed.getStatement().getColumns().get(0).getValue();
            return selectVariable("GLOBAL", value.getName());
        }

        //增加@变量的支持.
        if (parsed.getStatement().getTarget() == null &&
            parsed.getStatement().getVariables().size() > 0) {
            // With no target and one or more @variables, each variable's GLOBAL value is appended
            // to params in order, so the rendered query can bind them.
            ColumnList<LiteralValue> alist = parsed.getStatement().getVariables();
            SessionVariableScope scoper = connection.getSession().scope("GLOBAL");
            for (LiteralValue argument : alist) {
                String name = argument.getName();
                //参数值取自GLOBAL变量.
                params.add(new Param(name, scoper.get(name)));
            }
        }

        //处理@@identity/LAST_INSERT_ID查询.
        if (isIdentityQuery(parsed.getStatement().getColumns())) { //@@identity形式查询.
            // Only @@identity is rewritten to SELECT SCOPE_IDENTITY(); a LAST_INSERT_ID query
            // keeps its text, and both switch to the default database when one is set.
            if (parsed.getStatement().getColumns().get(0).getName().equalsIgnoreCase(FunctionNames.IDENTITY)) {
                //改写为SCOPE_IDENTITY()查询.
                parsed = ParsedStatement.parse("SELECT SCOPE_IDENTITY()");
            }

            if (connection.getDefaultDatabase() != null) {
                dbName = connection.getDefaultDatabase();
            }
        }

        DatabaseHandle db = getDatabase(dbName);
        int maxRows = connection.getMaxRows();
        new ParameterBinder(null).bind(parsed.getStatement(), null);
        // The statement is rendered with the collected params and run on the chosen handle; the
        // returned result set is owned by the QueryResult built below.
        ResultSetWrapper instance = db.query(db.render(parsed, params), params, 0);

        // If describing the columns fails, the result set is closed, ignoring any close error, and
        // the original exception is rethrown so the open result is not left behind.
        try {
            ColumnMetadata[] columns = ResultMetadata.describe(instance, maxRows);
            return new QueryResult(dbName, columns, instance);
        } catch (Exception ex) {
            if (instance != null) {
                try {
                    instance.close();
                } catch (Exception ignored) {
                }
            }
            throw ex;
        }
    }

    /**
     * Answers built-in functions from session state: DATABASE and SCHEMA give the string "NULL"
     * when no database is selected, USER gives an empty string when there is no user, VERSION and
     * LAST_INSERT_ID read session variables and status, and CURRENT_USER gives name@host.
     */
    private QueryResult selectSpecialFunction(String functionName) throws SqlException {
        if (functionName == null) {
            throw new SqlException("Connection",
                    LocalizedMessages.message("The function name cannot be null."));
        }
        ColumnMetadata[] metadata = null;
        // The dedicated DATABASE_COLUMNS metadata is used whenever the containsIgnoreCase test
        // against FunctionNames.DATABASE matches; every other name gets metadata derived from the
        // function name.
        if (StringUtils.containsIgnoreCase(FunctionNames.DATABASE, functionName)) {
            metadata = ResultMetadata.DATABASE_COLUMNS;
        } else {
            metadata = ResultMetadata.describeFunction(functionName);
        }

        String longValue = null;
        if (functionName.equalsIgnoreCase(FunctionNames.DATABASE)) {
            longValue = connection.getSession().database == null ? "NULL" : connection.getSession().database.getName();
        } else if (functionName.equalsIgnoreCase(FunctionNames.USER)) {
            longValue = connection.getSession().user == null ? "" : connection.getSession().user.getName();
        } else if (functionName.equalsIgnoreCase(FunctionNames.SCHEMA)) {
            longValue = connection.getSession().database == null ? "NULL" : connection.getSession().database.getName();
        } else if (functionName.equalsIgnoreCase(FunctionNames.VERSION)) {
            longValue = connection.getSession().variables.get("version");
        } else if (functionName.equalsIgnoreCase(FunctionNames.LAST_INSERT_ID) ||
                functionName.equalsIgnoreCase(FunctionNames.IDENTITY)) {
            longValue = connection.getSession().status.get("last_insert_id");
        } else if (functionName.equalsIgnoreCase(FunctionNames.CURRENT_USER)) {
            longValue = connection.getSession().user.getName() + "@" + connection.getSession().user.getHost();
        }

        // A non-null value becomes a single row keyed by the function name; an unrecognised name
        // leaves the value null and yields columns with no row.
        if (longValue != null) {
            PropertyBag properties = new SimplePropertyBag();
            properties.put(functionName, longValue);
            return new QueryResult("", metadata, properties);
        } else {
            return new QueryResult("", metadata);
        }
    }

    /**
     * The value is stored under the variable name exactly as returned, so a variable missing from
     * the scope comes back as a null value rather than an error.
     */
    private QueryResult selectVariable(String scope, String name) throws SqlException {
        SessionVariableScope provider = connection.getSession().scope(scope);
        String longValue = provider.get(name);

        //转换成mysql的column type
        ColumnMetadata[] metadata = ResultMetadata.describeVariable(name, connection.getMaxRows());
        PropertyBag properties = new SimplePropertyBag();
        properties.put(name, longValue);

        return new QueryResult("", metadata, properties);
    }

    private QueryResult emptyResult(SkipStatement statement) throws SqlException {
        return new QueryResult("", ResultMetadata.EMPTY_COLUMNS);
    }

    /**
     * A null statement is rejected before any database access; otherwise parameters are bound and
     * the handle's update count is returned unchanged.
     */
    private int executeUpdate(ParsedStatement parsed, ColumnList2 params, String dbName) throws Exception {
        if (parsed.getStatement() == null)
            throw new SqlException("Connection",
                    LocalizedMessages.message("The SQL text cannot be null."));

        //bind parameters.
        DatabaseHandle db = getDatabase(dbName);
        new ParameterBinder(null).bind(parsed.getStatement(), null);
        return db.update(parsed, params);
    }

    /**
     * Assignments are applied in order, so if one fails the earlier ones stay set. Non-string
     * values are skipped silently, and @-scoped user variables are set with no existence check.
     */
    private void applySetVariables(SetStatement variables) throws SqlException {
        for (int i = 0; i < variables.size(); i++) {
            String scope = variables.getScope(i);
            String name = variables.getName(i);

            if (!(variables.getValue(i) instanceof String)) {
                continue;
            }

            String value = (String) variables.getValue(i);
            SessionVariableScope provider = connection.getSession().scope(scope);

            if ("@".equals(scope)) {
                provider.set(name, value);
            } else if (name.equalsIgnoreCase("NAMES")) {
                // The value is split on '.', and the client charset is the first part when there
                // are one or two parts; "utf8.x" gives "utf8", while "a.b.c" leaves the client as
                // an empty string.
                String[] components = StringUtils.split(value, '.');
                String client = "";
                String collate = ""; //collate name.

                if (components.length == 1) {
                    client = components[0];
                } else if (components.length == 2) {
                    client = components[0];
                    collate = components[1];
                }
                //client
                provider.set(SessionVariableScope.CHARACTER_SET_CLIENT, client);
                //results
                provider.set(SessionVariableScope.CHARACTER_SET_RESULTS, client);
                //connection
                provider.set(SessionVariableScope.CHARACTER_SET_CONNECTION, client);
            } else if (name.equalsIgnoreCase("CHARACTER SET")) {
                // Unlike NAMES, CHARACTER SET sets client and results to the given value but fixes
                // the connection charset to "utf8".
                String client = value;
                //client
                provider.set(SessionVariableScope.CHARACTER_SET_CLIENT, client);
                //results
                provider.set(SessionVariableScope.CHARACTER_SET_RESULTS, client);
                //connection
                provider.set(SessionVariableScope.CHARACTER_SET_CONNECTION, "utf8");
            } else if (name.equalsIgnoreCase("TRANSACTION")) { //transaction.
                //TODO current transaction.
            } else if (!provider.has(name)) {
                // Any other name must already exist in the scope; an unknown name throws and stops
                // the loop, with later assignments left unapplied.
                throw new SqlException("Connection",
                        LocalizedMessages.format("The variable '{0}' cannot be set.", name));
            } else {
                //字符集参数忽略 NULL 值。
                if (name.equalsIgnoreCase(SessionVariableScope.CHARACTER_SET_RESULTS) &&
                    value.equalsIgnoreCase("NULL")) { // skip.
                    // A NULL value for character_set_results is ignored (case-insensitively), so
                    // the current results charset stays unchanged.
                    continue;
                }
                //设置变量.
                provider.set(name, value);
            }
        }
    }

    /**
     * Returns true only for exactly one column whose name, ignoring case, is LAST_INSERT_ID or
     * IDENTITY; a null name or more columns give false.
     */
    private static boolean isIdentityQuery(ColumnList<Column> columns) {
        //Id 类型查询识别
        if (columns.size() == 1) {
            String name = columns.get(0).getName();
            if (name != null &&
                (name.equalsIgnoreCase(FunctionNames.LAST_INSERT_ID) ||
                 name.equalsIgnoreCase(FunctionNames.IDENTITY))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only for exactly one column that is a SqlSubquery whose value ParserUtils
     * treats as a user variable.
     */
    private static boolean isSingleUserVariable(ColumnList<Column> columns) {
        //单个变量查询识别
        if (columns.size() == 1) {
            return columns.get(0) instanceof SqlSubquery &&
                ParserUtils.isUserVariable(columns.get(0).getValue());
        }

        return false;
    }
}
