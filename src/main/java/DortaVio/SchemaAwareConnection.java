/*
 * Database access layer over a JDBC connection that passes catalog, schema, table and procedure
 * names through applyCase before metadata lookups, and adds temp-table staging. createTempTable
 * optionally drops the temp table, then creates it from an existing table's columns. mergeTable
 * copies a temp table into a target using the temp table's columns. transfer runs with one
 * tertiary flag removed, and convertValue turns LOB values into bytes. Identifier storage case
 * comes from two connection properties.
 */
package DortaVio;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.HashMap;

public class SchemaAwareConnection extends AbstractDbAccess
{   
    public SchemaAwareConnection(DbConnection settings)
    {
        super(settings);
    }

    @Override
    public CatalogMetadata[] getCatalogs() throws Exception
    {
        ensureConnected();
        log(5,"Invoking getCatalogs()",null);
        DatabaseMetaData dbMetaData = connection.getMetaData();
        ResultSet rs = dbMetaData.getCatalogs();
        
        return readCatalogs(new ResultSetReader(rs));
    }

    @Override
    public SchemaMetadata[] getSchemas(String catalog) throws Exception
    {
        ensureConnected();
        catalog = applyCase(catalog);
        log(5,"Invoking getSchemas({0})", new String[]{catalog});
        DatabaseMetaData dbMetaData = connection.getMetaData();
        // The schema pattern is null, so every schema in the case-adjusted catalog is listed.
        ResultSet rs = dbMetaData.getSchemas(catalog,null);
        
        return readSchemas(new ResultSetReader(rs),catalog);
    }

    @Override
    public ColumnInfo2[] getColumns(String catalog,String schema,String table) throws Exception
    {
        catalog = applyCase(catalog);
        schema = applyCase(schema);
        table = applyCase(table);

        return super.getColumns(catalog,schema,table);
    }

    @Override
    public IndexMetadata[] getIndexes(String catalog,String schema,String table) throws Exception
    {
        catalog = applyCase(catalog);
        schema = applyCase(schema);
        table = applyCase(table);

        return super.getIndexes(catalog,schema,table);
    }

    @Override
    public ProcedureParameter[] getProcedureParameters(String catalog,String schema,String procedure) throws Exception
    {
        catalog = applyCase(catalog);
        schema = applyCase(schema);
        procedure = applyCase(procedure);

        return super.getProcedureParameters(catalog,schema,procedure);
    }

    @Override
    public ProcessingOptions transfer(ResultSetWrapper reader, TableRef2 table, TransferOptions flags) throws Exception
    {
        //Disable the interpretation of 'COLUMN DATA TYPE ALTER' clause
        TransferOptions modifiedFlags = flags.clone();
        // The bit is cleared on the clone, not on flags. 0x20 equals the 32 tested here, and it is
        // removed only when primary flag 1 is also set.
        if(modifiedFlags.hasPrimaryFlag(1) && modifiedFlags.hasTertiaryFlag(32))
        {
            modifiedFlags.flagsTertiary &= ~0x20;
            log(2,"","The column data type alteration is disabled.",null);
        }

        return super.transfer(reader,table,modifiedFlags);
    }

    @Override
    public TableRef2 createTempTable(TableRef2 originalTable,TableRef2 tempTable,boolean truncateExistingOne) throws Exception
    {
        // Parentheses in the temp name become underscores before applyCase runs; for example,
        // "tmp(1)" becomes "tmp_1_".
        TableRef2 tmpTable = new TableRef2(applyCase(tempTable.getCatalog()),
                                             applyCase(tempTable.getSchema()),
                                             applyCase(sanitizeName(tempTable.getName())));
        // A failed drop is only logged, so a missing or undroppable table does not stop the create
        // step.
        if(truncateExistingOne)
        {
            String tmpTableName = TempTableHelper.qualify(this, tmpTable);
            String sql = StringUtils.format("DROP TABLE IF EXISTS {0}", tmpTableName);
            PushedQuery cmd = new PushedQuery(sql,null,StatementType.UNKNOWN);
            try
            {
                executeAndClose(new QueryStatement(cmd,1),null,0);
            }
            catch (Exception ex)
            {
                log(2,"Unable to drop the temp table[{0}], error: {1}",new String[]{tmpTableName,StringUtils.getErrorMessage(ex)});
            }
        }

        try
        {
            // Both tables need non-empty names. The original table's columns, read through the
            // case-adjusting getColumns, define the new table.
            if(originalTable == null || StringUtils.isNullOrEmpty(originalTable.getName()) ||
               tmpTable == null || StringUtils.isNullOrEmpty(tmpTable.getName()))
            {
                throw new Exception("Lack of the original table name or temp table name.");
            }
            ColumnInfo2[] originalMetas = this.getColumns(originalTable.getCatalog(),originalTable.getSchema(),originalTable.getName());
            if(originalMetas == null || originalMetas.length < 1)
            {
                throw new Exception("Lack of the column information.");
            }

            TempTableHelper.createTable(this,tmpTable,originalMetas);
        }
        catch (Exception ex)
        {
            // Every failure in the block, including the two checks above, is rewrapped with the
            // temp table's qualified name and the cause's message.
            throw DriverExceptions.create(getProductName(),"Failed to create the temp table '{0}'. Error message: [{1}].", new Object[]{tmpTable == null ? "" : tmpTable.getQualifiedName(), StringUtils.getErrorMessage(ex)});
        }

        return tmpTable;
    }

    @Override
    public void mergeTable(TableRef2 targetTable,TableRef2 tempTable) throws Exception
    {
        // Missing names fail before any lookup, with both table names reported as UNKNOWN.
        if(tempTable == null || StringUtils.isNullOrEmpty(tempTable.getName()) ||
           targetTable == null || StringUtils.isNullOrEmpty(targetTable.getName()))
        {
            throw DriverExceptions.create(getProductName(),"Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[]{"UNKNOWN","UNKNOWN", "Both the source table name and the temp table name are required."});
        }

        ColumnInfo2[] tempTableMetas = null;
        Exception originException = null;
        // Only the target name is case-adjusted here; the temp table's name parts go through
        // applyCase inside getColumns.
        TableName fixedTargetTable = new TableName(applyCase(targetTable.getCatalog()),
                                                     applyCase(targetTable.getSchema()),
                                                     applyCase(targetTable.getName()));

        try
        {
            tempTableMetas = this.getColumns(tempTable.getCatalog(),tempTable.getSchema(),tempTable.getName());
        }
        catch (Exception ex)
        {
            originException = ex;
        }
        finally
        {
            // Because this runs in finally, both a lookup exception and an empty column list
            // become the same merge error, which carries the original message when there was one.
            if(tempTableMetas == null || tempTableMetas.length == 0)
            {
                throw DriverExceptions.create(getProductName(),"Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[]{tempTable.getQualifiedName(), TempTableHelper.qualify(this, fixedTargetTable),originException != null ? StringUtils.getErrorMessage(originException) : "Failed to retrieve the source table schema"});
            }
        }
        try
        {
            // The temp table's column list drives the copy into the case-adjusted target.
            TempTableHelper.copyTable(this,tempTable,tempTableMetas, fixedTargetTable);
        }
        catch (Exception ex)
        {
            throw DriverExceptions.create(getProductName(),"Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",new Object[]{tempTable.getQualifiedName(), TempTableHelper.qualify(this, fixedTargetTable),StringUtils.getErrorMessage(ex)});
        }

    }

    @Override
    protected String getProductName()
    {
        // A non-empty providername property replaces the default name passed to the driver
        // exceptions.
        String provOverride = getConnectionProperty("providername");
        return StringUtils.isNullOrEmpty(provOverride) ? "SQLStandardDriver" : provOverride;
    }

    @Override
    protected DatabaseDialect createDialect(String connStr, String db,HashMap<String,String> config) throws Exception
    {
        // Only the connection string picks the dialect; db and config are not used.
        return DatabaseDialect.forConnectionString(connStr);
    }

    @Override
    protected ExpressionRule createQueryProcessor()
    {
        return null;
    }

    @Override
    protected String buildConnectionString(HashMap<String,String> meta) throws Exception
    {
        return null;
    }

    @Override
    protected Object convertValue(Object value,int index, int dsTypeCode) throws Exception
    {
        // LOB values are returned as their bytes; every other value, including null, passes
        // through unchanged.
        if(value instanceof LobValue)
        {
            return ((LobValue)value).toBytes();
        }
        return value;
    }

    @Override
    protected IdentifierQuoter createIdentifierRules() throws Exception
    {
        // The two storage-case flags are set on the object returned by clone(), and each defaults
        // to false when its property is absent.
        IdentifierQuoter result = super.createIdentifierRules().clone();

        String lowerChecker = getConnectionProperty("storeslowercaseidentifiers");
        String upperChecker = getConnectionProperty("storesuppercaseidentifiers");

        result.setStoreLowercase(StringUtils.toBoolean(lowerChecker,false));
        result.setStoreUppercase(StringUtils.toBoolean(upperChecker,false));

        return result;
    }

    // Replaces parentheses in a table name with underscores
    private String sanitizeName(String name) {
        // Null or empty names are returned as given.
        if (StringUtils.isNullOrEmpty(name)) return name;
        StringBuilder sanitized = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            final char ch = name.charAt(i);
            if (ch == '(' || ch == ')') {
                sanitized.append('_');
            } else {
                sanitized.append(ch);
            }
        }
        return sanitized.toString();
    }
}
