package DortaVio;

/**
 * Catalog access used to list schemas and tables and to change records. TYPE_TABLES and TYPE_VIEWS
 * are the type filters for listTables.
 */
abstract class MetadataProvider2 {
    public static final String TYPE_TABLES = "TABLES";
    public static final String TYPE_VIEWS = "VIEWS";

    /**
     * Lists the schemas.
     *
     * @param catalog When non-null, only list schemas in this catalog.
     *
     * @return List of the names of the schemas.
     */
    public abstract String[] listSchemas(String catalog) throws Exception;

    /**
     * Lists the tables and views.
     *
     * @param catalog When non-null, only list tables/views in this catalog.
     * @param schema When non-null, only list tables/views in this schema.
     * @param type When non-null, only list tables/views of this type (TABLES or VIEWS).
     */
    public abstract ColumnInfo2[] listTables(String catalog, String schema, String type) throws Exception;

    public abstract TableRef2 resolveSchema(TableRef2 table) throws Exception;

    public abstract boolean isConnected();
    
    public abstract void addRecord(String id, Clause upsert) throws Exception;

    public abstract void updateRecord(String query, Clause update) throws Exception;

    public abstract void dropObject(String id) throws Exception;
}
