/*
 * Decides which parts of a query can be pushed down to a SqlQueryTranslator. openReader must run
 * first: it loads the table's columns, builds the translator and sets its id field from the
 * partition path stored on the "_rid" column. The accepts methods then offer select items,
 * filters, partition checks and group-by keys to that translator, and each answers false when no
 * translator was created.
 */
package DortaVio;

/**
 * Pushes supported columns, criteria and group by items down to the query translator.
 */
public class PartitionFilter extends QueryPushdown {

    /**
     * Stays null if opening fails before it is built, in which case every accepts method rejects.
     */
    protected SqlQueryTranslator filter;
    protected ResultColumnList tableMetadata;
    
    @Override
    protected ClauseVisitor openReader(Clause stmt) {

        try {
            // Any failure below leaves pushdown setup incomplete but the reader still opens; a
            // failure after the translator is built keeps a translator without an id field.
            String tableName = resolveTableName(stmt.getTableName());
            
            tableMetadata = ColumnCatalog.getTableColumns(connection, null, stmt.getFrom().getCatalog(), tableName);

            filter = new SqlQueryTranslator(stmt, StatementType.SELECT, tableMetadata);

            ColumnInfo2 column = tableMetadata.getColumn("_rid");
            String primaryKey = column.getProperty("OTHER:PARTITIONPATH");
            primaryKey = SqlTranslator.formatPath(primaryKey);
            
            filter.setIdField(primaryKey);
                    
        } catch (Exception ex) {
            // pushdown is optional; failures are ignored
        }

        return super.openReader(stmt);
    }
    
    String resolveTableName(String collection) {
        // A dotted name is first tried as a full table name; if no such table is found, or the
        // lookup throws, the part before the first dot is used, so "orders.items" becomes
        // "orders". Names without a dot are returned unchanged.
        if (collection.contains(".")) { 
            TableMetadata foundTable = null;
            try {
                foundTable = ColumnCatalog.findTable(connection, collection, false);
            } catch (SqlException ex) {
            }
            if (foundTable == null) {
                return collection.substring(0, collection.indexOf("."));
            }
        }
        return collection;
    }
    
    /**
     * Determine whether the column descriptor is supported by the setup.
     */
    @Override
    protected boolean acceptsRecord(Column desc) {
        // Rejects when no translator exists or adding the select item throws.
        if (filter != null) {
            try {
                return filter.addSelectItem(desc);
            } catch (Exception ex) {
                return false;
            }
        }

        return false;
    }
    
    /**
     * Determine whether the criteria descriptor is supported by the setup.
     */
    @Override
    protected boolean acceptsRow(AbstractSignatureNode desc) {
        if (filter != null) {
            try {
                // A filter the translator throws on is also recorded through addUnsupported before
                // being rejected.
                return filter.addFilter(desc, LogicalOp.Unknown, LogicalOp.Unknown);
            } catch (Exception ex) {
                addUnsupported((Object) desc);
                return false;
            }
        }

        return false;
    }
    
    /**
     * Determine whether column is a partition key then check for criteria support. 
     */
    @Override
    protected boolean acceptsPartition(AbstractSignatureNode desc) {
        if (filter != null) {
            try {
                // Both the base class check and the translator's id-lookup test must pass.
                if (! super.acceptsPartition(desc)) {
                    return false;
                }
                
                return filter.isIdLookup();
            } catch (Exception ex) {
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * Determine whether the column should be included in the group by keys.
     */
    @Override
    protected boolean acceptsKey(AbstractSignatureNode desc) {
        if (filter != null) {
            try {
                 if (! super.acceptsKey(desc)) {
                     return false;
                 }
                 
                  // Once the base check passes, aggregate support is added and the status set to
                  // Partial before the group-by item is offered, so both take effect even if
                  // addGroupByItem returns false. Only SqlException is caught; other exceptions
                  // propagate.
                  addSupport(aggregates);
                  setStatus(ClauseStatus.Partial);
                    
                 return filter.addGroupByItem(desc);
            } catch (SqlException ex) {
            }
        }
        
        return false;
    }
    
    
}
