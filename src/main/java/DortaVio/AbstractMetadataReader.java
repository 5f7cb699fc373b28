package DortaVio;

/**
 * Abstract base class providing shared infrastructure for metadata readers.
 *
 * <p>This class centralizes the following operations that are common to all
 * metadata reader subclasses:</p>
 * <ul>
 *   <li>Constructor initialization from {@link ConnectionContext}</li>
 *   <li>{@link #connect()} / {@link #disconnect()} lifecycle</li>
 *   <li>{@link #addObject(String, String, String, String, String)}</li>
 *   <li>{@link #fetchRow(String, String, String, String)} / {@link #fetchColumnInfo(String, String, String, String)}</li>
 *   <li>Metadata interface queries ({@link #getCatalogs()}, {@link #getTables(String)}, etc.)</li>
 * </ul>
 *
 * <p>The type constants (e.g., {@link #ROOT}, {@link #CATALOG}, {@link #SCHEMA})
 * represent metadata object categories: roots, catalogs, schemas,
 * tables, views, stored procedures, columns, indexes, and parameters.</p>
 *
 * <p>Subclasses implement the abstract methods for provider-specific
 * metadata discovery.</p>
 */
abstract class AbstractMetadataReader implements MetadataProvider, MetadataSink {

  /**
   * These type names are passed as the fourth argument of addObject; listRoots uses ROOT and
   * listTables uses TABLE.
   */
  public static final String ROOT = "ROOT";

  public static final String CATALOG = "CATALOG";

  public static final String SCHEMA = "SCHEMA";

  public static final String TABLE = "TABLE";

  public static final String VIEW = "VIEW";

  public static final String PROCEDURE = "PROCEDURE";

  public static final String COLUMNS = "COLUMNS";

  public static final String INDEXES = "INDEXES";

  public static final String PARAMETERS = "PARAMETERS";

  protected ConnectionContext connection;

  protected String catalogName;

  protected LogWriter connectionHelper;

  /**
   * The context must also be a ConnectionSettingsImpl and a DateRangeContext. Otherwise these
   * casts throw ClassCastException.
   */
  protected AbstractMetadataReader(ConnectionContext context) {
    super();
    this.connection = context;
    this.catalogName = ((ConnectionSettingsImpl) context).getCatalogName();
    this.connectionHelper = ((DateRangeContext) context).getLogWriter();
  }

  public abstract void connect() throws Exception;

  public abstract void disconnect() throws Exception;

  /**
   * listRoots and listTables call this with the type name in isColumn and "*" in isParam.
   */
  public abstract void addObject(String catalog, String schema, String table, String isColumn, String isParam) throws Exception;

  @Override
  public abstract CatalogMetadata[] getCatalogs() throws Exception;

  @Override
  public abstract SchemaMetadata[] getTables(String catalog) throws Exception;

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract TableMetadata[] getProcedures(String catalog, String schema, String name, String table) throws Exception;

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract ProcedureMetadata[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract ProcedureParameter[] getForeignKeys(String catalog, String schema, String table) throws Exception;

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract IndexMetadata[] getIndexes(String catalog, String schema, String table) throws Exception;

  @Override
  public abstract void setCatalogs(CatalogMetadata[] catalogs) throws Exception;

  @Override
  public abstract void setTables(String catalog, SchemaMetadata[] schemas) throws Exception;

  @Override
  public abstract void setProcedures(String catalog, String schema, String table, String name, TableMetadata[] tables) throws Exception;

  @Override
  public abstract void setPrimaryKeys(String catalog, String schema, String table, ProcedureMetadata[] tables) throws Exception;

  @Override
  public abstract void setColumns(String catalog, String schema, String table, ColumnInfo2[] infos) throws Exception;

  @Override
  public abstract void setForeignKeys(String catalog, String schema, String table, ProcedureParameter[] parameters) throws Exception;

  @Override
  public abstract void setIndexes(String catalog, String schema, String table, IndexMetadata[] indexes) throws Exception;

  /**
   * No-op by default. Subclasses that want the pushed column or index data override it.
   */
  @Override
  public void addColumn(TableMetadata column) throws Exception {
  }

  /**
   * No-op by default, like addColumn.
   */
  @Override
  public void addIndexInfo(TableRef2 ref, ColumnInfo2[] infos) throws Exception {
  }

  @Override
  public void listRoots() throws Exception {
    // A root listing has no catalog, schema or table, so all three are null.
    addObject(null, null, null, ROOT, "*");
  }

  @Override
  public void listTables(TableRef2 ref) throws Exception {
    // ref must not be null; its catalog, schema and name are passed through as they are.
    addObject(ref.getCatalog(), ref.getSchema(), ref.getName(), TABLE, "*");
  }

  public abstract Object fetchRow(String catalog, String schema, String table, String name) throws Exception;

  public abstract Object fetchColumnInfo(String catalog, String schema, String table, String name) throws Exception;


  /**
   * Returns the current data timestamp.
   *
   * @return the current data timestamp.
   */
  public abstract long getTimestamp();
}
