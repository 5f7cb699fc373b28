package DortaVio;

/**
 * populates a temporary table on the request of another statement
 */
class CacheTableStatement extends StatementHandle {

    /** The table the rows are cached in. */
    private TableRef2 cacheTable;
    /** How the rows are written to the cache table. */
    private TransferOptions cacheOptions = new TransferOptions();

    @Override
    protected void validateProvider() throws Exception {
        super.validateProvider();

        // This check runs only when checkCache is set. The CACHE operation is refused unless the
        // connection reports flag 128.
        if (checkCache && !connection.hasFlag(128)) {
            throw ExceptionFactory.create("CacheTableStatement", "The provider does not allow the \"{0}\" operation.", 
                    new Object[] {"CACHE"});
        }
    }

    @Override
    protected void prepareCache() throws Exception {
        // A null parameter list is replaced with an empty one, so the checker and the query always
        // receive a list.
        if (parameters == null) {
            parameters = new ColumnList2();
        }

        DialectChecker parser = new DialectChecker(connection, parameters);
        
        // When the checker asks for a rewrite, the statement is re-parsed from its Sqlite-dialect
        // rendering. Every later step then sees the rewritten tree.
        if (parser.requiresRewrite(parsedStatement)) {
            parsedStatement = ParsedStatement.parse(ExpressionFormatter.forDialect("Sqlite").format(parsedStatement.getRoot()));
        }

        // The cache table is resolved after any rewrite, so it comes from the final parsed
        // statement. It must also be set before the base prepareCache runs.
        cacheTable = resolveCacheTable();

        super.prepareCache();
    }

    @Override
    protected ResultSetWrapper executeStatement() throws Exception {
        MetadataReader metaReader = connection.getMetadataReader();
        
        if (parsedStatement.getTarget() != null) {
            // cache just the structure, no data
            cacheSchemaOnly(metaReader, cacheTable);        
        }
        
        try {
            // process the command with a direct query
            QueryRequest request = metaReader.createRequest(new QueryStatement(parsedStatement, parameters, null, null));
            ResultSetWrapper sourceResult = metaReader.executeQuery(request, parameters, fetchSize);
            // create the temp table using the column metadata of the resultset
            ProcessingOptions cached = ((MetaDataProvider) connection.getCacheContext(false)).transfer(sourceResult, cacheTable, cacheOptions);
            // The only thing the result reports is the number of rows transferred into the cache
            // table.
            return new EmptyResultBuilder(connection, connection).withCount(cached.rowCount).build();
        } catch (Exception ex) {
            // Both the executed SQL and the cause are logged before the exception is rethrown
            // wrapped.
            connection.log("Executed query: " + parsedStatement.getSql() + ". ", 0, "EXEC", "Orignl");
            connection.log("Cache failed: " + StringUtils.errorMessage(ex) + ".", 0, "META", "Cache ");
            
            throw ExceptionWrapper.wrap(ex);
        }
    }
    
    /** The table the rows are cached in: the target of the statement, else the table it reads. */
    private TableRef2 resolveCacheTable() {
        TableRef2 target = parsedStatement.getTarget();
        return target != null ? target : parsedStatement.getTableRef();
    }

    private void cacheSchemaOnly(MetadataReader metaReader, TableRef2 tableRef) throws Exception {
        // A table that TableOps does not report as cacheable is skipped. Otherwise the statement
        // runs only to create the cache structure, and no rows are read from it.
        if (TableOps.isCacheable(metaReader, tableRef)) {
            StringBuilder strBldr = new StringBuilder("CACHE SCHEMA ONLY SELECT * FROM [");
            strBldr.append(tableRef.getName()).append("]");

            ResultSetWrapper dataReader = null; 
            StatementHandle statement = new StatementFactory().create(connection, 1, strBldr.toString());
            
            try {
                dataReader = statement.executeQuery((ColumnList2)null);
                dataReader.close();
            } finally {
                if (dataReader != null) {
                    dataReader.close();
                }
                
                if (statement != null) {
                    statement.release();
                }
            }
        }
    }

}
