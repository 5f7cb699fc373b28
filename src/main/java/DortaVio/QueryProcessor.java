/*
 * Rewrites parsed SQL so that table names lose their catalog and/or schema qualifier, depending on
 * two constructor flags, and maps DDL column type names to a type picked from the metadata source.
 * Function and column references are rebuilt here with the stripped table and returned directly.
 * Other statements, table identifiers and column definitions are adjusted first and then handed to
 * the superclass. The type is chosen by comparing the requested length with each candidate
 * record's c value.
 */
package DortaVio;

import java.util.Vector;

public class QueryProcessor extends ExpressionRule{
   
    /**
     * Supplies the candidate type records that resolveColumnType chooses among.
     */
    protected AbstractDbAccess metadataSource = null;

    /**
     * When false, stripQualifiers removes the catalog part of table names.
     */
    private boolean includeCatalog = false;
    /**
     * When false, stripQualifiers removes the schema part of table names.
     */
    private boolean includeSchema = false;

    public QueryProcessor(AbstractDbAccess sourceDb, boolean includeCatalog, boolean includeSchema) {
        this.metadataSource = sourceDb;
        this.includeCatalog = includeCatalog;
        this.includeSchema = includeSchema;
    }

    @Override
	protected Column rewriteStatement(Column s) throws Exception {
        if (s instanceof SqlFunction) {
            SqlFunction rewritten = (SqlFunction)s;
            rewritten = new SqlFunction(stripQualifiers(rewritten.getTable()));
            return rewritten;
        }else if (s instanceof ColumnRef) {
            ColumnRef rewritten = (ColumnRef)s;
            
            // The alias is carried over only when present, using the constructor that takes one.
            if (rewritten.hasAlias()) {
                rewritten = new ColumnRef(stripQualifiers(rewritten.getTable()), rewritten.getColumnName(), rewritten.getAlias(),
                        rewritten.getSubquery());
            } else {
                rewritten = new ColumnRef(stripQualifiers(rewritten.getTable()), rewritten.getColumnName(), rewritten.getSubquery());
            }
            return rewritten;
        }else{
            return super.rewriteStatement(s);
        }
    }

    @Override
	protected TableName rewriteIdentifier(TableName name) throws Exception {
        TableName rewrite;
        rewrite = stripQualifiers(name);
        return super.rewriteIdentifier(rewrite);
    }

    @Override
	protected ColumnMeta2 rewriteColumnDefinition(ColumnMeta2 colDef) throws Exception {
        // Definitions with no type name skip type resolution and keep their length and precision.
        if (!StringUtils.isEmpty(colDef.typeName)) {
            String[] colTypeObj = resolveColumnType(colDef.typeName, colDef.length, colDef.precision, colDef.parameterizable);

            colDef.typeName = colTypeObj[0];
            colDef.length = colTypeObj[1];
            colDef.precision = colTypeObj[2];
        }
        return super.rewriteColumnDefinition(colDef);
    }
 
    protected String[] resolveColumnType(String colTypeName, String length, String precision, boolean isParameterizable)
            throws Exception {
        Vector spec = null;
        spec = metadataSource.getTypeInfoByName(colTypeName);
       
        // An unknown type name is rejected before any record is chosen.
        if (spec == null || spec.size() == 0) {
            throw DriverExceptions.create("SQLServerDataAccess", "The data type {0} is not supported in DDL statement.",
                    new Object[] { colTypeName });
        }
        
        // Now we have a Vector with one or more type information records.
        // Select the best one and return the match
        TypeInfoRecord currentAttrs = null;
        TypeInfoRecord candidateAttrs = null;

        // -1 is the default given to toInt, so a missing length compares as below any non-negative
        // c.
        int intLength = StringUtils.toInt(length, -1);

        for (int i = 0; i < spec.size(); i++) {
            if (currentAttrs == null) {
                currentAttrs = (TypeInfoRecord)spec.get(i);
            } else {
                // Take the candidate if it fits and the current one does not, or if it is smaller
                candidateAttrs = (TypeInfoRecord)spec.get(i);
                // The first record is the starting choice; a later one replaces it when the length
                // fits it and either the current one is too small or the new one is smaller. With
                // length 100 and c values 50, 200 and 4000, 200 replaces 50 and is then kept over
                // 4000. If no record fits, the first stays.
                if (intLength <= candidateAttrs.c && (intLength > currentAttrs.c || candidateAttrs.c < currentAttrs.c)) {
                    currentAttrs = candidateAttrs;
                }
            }
        }

        // Length and precision pass through with the chosen record to build the result as type
        // name, length and precision.
        return AbstractDbAccess.buildTypeParams(currentAttrs, length, precision);
    }
    
    private TableName stripQualifiers(TableName tableName) {
        if (tableName != null) {
            String cat = tableName.getCatalog();
            String schema = tableName.getSchema();
            
            if (!this.includeCatalog) {
                cat = null;
            }
            if (!this.includeSchema) {
                schema = null;
            }
            
            // A new TableName is built only when a part was actually dropped, copying every other
            // attribute.
            if (!StringUtils.areEqual(cat, tableName.getCatalog()) ||
                !StringUtils.areEqual(schema, tableName.getSchema())) {
                return new TableName(cat, schema, tableName.getTableName(), tableName.getAlias(),
                   tableName.getLinkedServer(), tableName.getIndexHints(), tableName.getLockHints(), tableName.getColumnAliases(), tableName.getOrigin());
            }
        }
        // Null names and names needing no change are returned as the same instance.
        return tableName;
    }
   
}
