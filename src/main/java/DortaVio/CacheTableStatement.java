package DortaVio;

/**
 * populates a temporary table on the request of another statement
 */
class CacheTableStatement extends StatementHandle {

    @Override
    protected void validateProvider() throws Exception {
        super.validateProvider();

        if (requiresProviderSupport && !connection.supports(128)) {
            throw ExceptionFactory.create("CacheTableStatement", "The provider does not allow the \"{0}\" operation.", 
                    new Object[] {"CACHE"});
        }
    }

    @Override
    protected void prepareCache() throws Exception {
        if (columns == null) {
            columns = new ColumnList2();
        }

        DialectChecker parser = new DialectChecker(connection, columns);
        
        if (parser.requiresRewrite(parsedStatement)) {
            parsedStatement = ParsedStatement.parse(ExpressionFormatter.forDialect("Sqlite").format(parsedStatement.getRoot()));
        }

        cacheTable = resolveCacheTable();

        super.prepareCache();
    }

    @Override
    protected ResultSetWrapper executeAndCache() throws Exception {
        MetadataReader metaReader = connection.getMetadataReader(false);
        
        if (parsedStatement.getTarget() != null) {
            // cache just the structure, no data
            cacheSchemaOnly(metaReader, cacheTable);        
        }
        
        try {
            // process the command with a direct query
            sourceResult = metaReader.execute(new QueryStatement(parsedStatement, parameters, null, null));
            // create the temp table using the column metadata of the resultset
            return metaReader.cache(sourceResult, columns, cacheOptions);
        } catch (Exception ex) {
            connection.log("Executed query: " + parsedStatement.getSql() + ". ", 0, "EXEC", "Orignl");
            connection.log("Cache failed: " + StringUtils.errorMessage(ex) + ".", 0, "META", "Cache ");
            
            throw ExceptionWrapper.wrap(ex);
        }
    }
    
    private void cacheSchemaOnly(MetadataReader metaReader, TableRef2 tableRef) throws Exception {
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
