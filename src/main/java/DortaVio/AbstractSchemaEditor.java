/*
 * Declares the schema operations a concrete editor must supply: dropping objects, creating,
 * finding, dropping, truncating and altering tables, and creating indexes. It holds no state of
 * its own. The constructor passes the owner object to the RequestHandler2 constructor.
 */
package DortaVio;

abstract class AbstractSchemaEditor extends RequestHandler2 {

    public AbstractSchemaEditor(Object owner) {
        super(owner);
    }

    public abstract void dropObject(String objectName);

    public abstract void createTable(String catalog, String schema, String tableName, int tableType, String path,
                                                      int format, String columns, String distKey, String distStyle, boolean sortKey);

    public abstract TableDefinition findTable(String objectName);

    public abstract void createIndex(String catalog, String schema, String tableName, String indexType,
                                                      String compressionType, String compressionLevel,
                                                      String compressionParam, int keyColumn, int options);

    public abstract void dropTable(String objectName);

    public abstract void truncateTable(String objectName);

    public abstract void alterTable(TableDefinition table, boolean addFile, boolean equals);
}
