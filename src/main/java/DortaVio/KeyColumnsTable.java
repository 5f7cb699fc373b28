/*
 * Serves a metadata table with one row per key column, each described by twelve fixed string or
 * boolean fields. Primary key columns come from the connection's column listing, and foreign key
 * columns from its foreign key lookup. The constructor fixes the column layout. fetch reads
 * catalog, schema, table, column and key-type filters from the query, decides which of the two
 * lookups to run, and builds one row per matching column. A failure in either lookup is logged and
 * leaves its rows out without stopping the other.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * An implementation of a system metadata table that describes table key columns
 * metadata.
 */
class KeyColumnsTable extends SystemTable
{
  /**
   * Row slot indices; each matches the slot given to the column definition at the same position in
   * the constructor, and fetch fills row values by the same indices.
   */
  public static final int CATALOG_INDEX = 0;
  public static final int SCHEMA_INDEX = 1;
  public static final int TABLE_INDEX = 2;
  public static final int COLUMN_INDEX = 3;
  public static final int IS_KEY_INDEX = 4;
  public static final int IS_FOREIGN_KEY_INDEX = 5;
  public static final int PRIMARY_KEY_NAME_INDEX = 6;
  public static final int FOREIGN_KEY_NAME_INDEX = 7;
  public static final int REFERENCED_CATALOG_INDEX = 8;
  public static final int REFERENCED_SCHEMA_INDEX = 9;
  public static final int REFERENCED_TABLE_INDEX = 10;
  public static final int REFERENCED_COLUMN_INDEX = 11;

  /**
   * Initialize a sys_keycolumns object.
   */
  public KeyColumnsTable() throws Exception
  {
    super("sys_keycolumns");

    // Twelve is the number of fixed columns, and with no property columns the column array holds
    // exactly those twelve.
    columnOffset = 12;

    properties = new ColumnDef[0];

    columns = new ColumnInfo2[columnOffset + properties.length];

    // Define the key columns
    columns[CATALOG_INDEX] = createStringColumn(CATALOG_INDEX, "CatalogName", 255);
    columns[SCHEMA_INDEX] = createStringColumn(SCHEMA_INDEX, "SchemaName", 255);
    columns[TABLE_INDEX] = createStringColumn(TABLE_INDEX, "TableName", 512);
    columns[COLUMN_INDEX] = createStringColumn(COLUMN_INDEX, "ColumnName", 512);
    columns[IS_KEY_INDEX] = createColumn(IS_KEY_INDEX, "IsKey");
    columns[IS_FOREIGN_KEY_INDEX] = createColumn(IS_FOREIGN_KEY_INDEX, "IsForeignKey");
    columns[PRIMARY_KEY_NAME_INDEX] = createStringColumn(PRIMARY_KEY_NAME_INDEX, "PrimaryKeyName", 255);
    columns[FOREIGN_KEY_NAME_INDEX] = createStringColumn(FOREIGN_KEY_NAME_INDEX, "ForeignKeyName", 255);
    columns[REFERENCED_CATALOG_INDEX] = createStringColumn(REFERENCED_CATALOG_INDEX, "ReferencedCatalogName", 512);
    columns[REFERENCED_SCHEMA_INDEX] = createStringColumn(REFERENCED_SCHEMA_INDEX, "ReferencedSchemaName", 512);
    columns[REFERENCED_TABLE_INDEX] = createStringColumn(REFERENCED_TABLE_INDEX, "ReferencedTableName", 512);
    columns[REFERENCED_COLUMN_INDEX] = createStringColumn(REFERENCED_COLUMN_INDEX, "ReferencedColumnName", 512);

    // Runs only after every slot of the column array has been filled.
    initColumns();
  }

  /**
   * Populates the table.
   */
  @Override
  public List<PropertyBag> fetch(MetadataReader p, Clause qdef,
      ColumnList2 columnList) throws Exception
  {
    // The reader must be a ConnectionAwareExecutor, or the cast fails with a ClassCastException.
    ConnectionAwareExecutor conn = (ConnectionAwareExecutor)p;
    Connection2 oconn = (Connection2)conn.getConnection();

    // Get query parameters (if any)
    String cat = resolveSingle(qdef, "CatalogName", columnList);
    String sch = resolveSingle(qdef, "SchemaName", columnList);
    String tab = resolveSingle(qdef, "TableName", columnList);
    // The column filter has two forms: an exact name in unescaped, checked first, and a LIKE
    // pattern in resolved. When both are null, every column passes.
    ParseResult chk = resolveParts(qdef, "ColumnName", columnList);
    String sforkeys = resolveSingle(qdef, "IsForeignKey", columnList);
    String skeys = resolveSingle(qdef, "IsKey", columnList);

    // Without either filter, both keys and foreign keys are returned.
    boolean kf;
    boolean pk;
    // With both flags given, each is parsed with default false. IsForeignKey alone turns keys off.
    // IsKey alone turns foreign keys off and parses with default true. With neither, both kinds
    // are returned. For example, a query filtering only IsKey = true gives pk true and kf false.
    if (sforkeys != null && skeys != null)
    {
      kf = StringUtils.asBoolean(sforkeys, false);
      pk = StringUtils.asBoolean(skeys, false);
    }
    else if (sforkeys != null && skeys == null)
    {
      kf = StringUtils.asBoolean(sforkeys, false);
      pk = false;
    }
    else if (sforkeys == null && skeys != null)
    {
      kf = false;
      pk = StringUtils.asBoolean(skeys, true);
    }
    else
    {
      kf = true;
      pk = true;
    }

    List pbl = new ArrayList();

    // Fetch keys
    if (pk == true)
    {
      ColumnLookupOptions flags = new ColumnLookupOptions();
      flags.exactMatch = true;
      flags.expandSchemas = false;
      flags.includeHidden = true;
      flags.includeSecondary = true;

      try
      {
        ColumnInfo2[] cols = oconn.listColumnInfo(cat, sch, tab, flags);

        for(int i = 0; cols != null && i < cols.length; i++)
        {
          ColumnInfo2 col = cols[i];

          // Check for PKs only
          if (col.isPrimaryKeyColumn() == true)
          {
            // Check that column name matches (if sql name is specified)
            if (chk.unescaped != null)
            {
              if (StringUtils.matchesName(chk.unescaped, col.getUnqualifiedName()) == false) continue;
            }
            else if (chk.resolved != null)
            {
              if (StringUtils.isLike(chk.resolved, col.getUnqualifiedName()) == false) continue;
            }

            // setSize fills every slot with null, which Vector.set needs because it throws for an
            // index at or past the size; slots not set below stay null.
            Vector vals = new Vector(columns.length);
            vals.setSize(columns.length);

            vals.set(CATALOG_INDEX, col.getTableCatalog());
            vals.set(SCHEMA_INDEX, col.getTableSchema());
            vals.set(TABLE_INDEX, col.getBaseTableName());
            vals.set(COLUMN_INDEX, col.getUnqualifiedName());
            vals.set(IS_KEY_INDEX, "true");
            vals.set(IS_FOREIGN_KEY_INDEX, "false");
            // Use primary key name if present otherwise do not set.
            String primary_key_name = col.getAttributeValue("PrimaryKeyName");
            // PrimaryKeyName stays null when the attribute is null or empty.
            if(!StringUtils.isEmptyOrNull(primary_key_name)){
              vals.set(PRIMARY_KEY_NAME_INDEX, primary_key_name);
            }
            vals.set(FOREIGN_KEY_NAME_INDEX, null);
            vals.set(REFERENCED_CATALOG_INDEX, null);
            vals.set(REFERENCED_SCHEMA_INDEX, null);
            vals.set(REFERENCED_TABLE_INDEX, null);
            vals.set(REFERENCED_COLUMN_INDEX, null);
            
            applyValues(vals, col);

            pbl.add(new RequestLogEntry(
              new ParameterSet("", new ValueRow(false, columnIndex, vals, null)), true));
          }
        }
      }
      catch(Exception e)
      {
        // The error is logged and swallowed; rows added before the failure are kept, and the
        // foreign key lookup still runs.
        oconn.log(WriteException.errorMessage(e), 1, "SQL ", "Transc");
      }
    }

    // Fetch foreign keys
    if (kf == true)
    {
      try
      {
        ForeignKeyInfo[] fks = oconn.getForeignKeys(cat, sch, tab, 1);

        // A null result is treated as empty.
        for(int i = 0; fks != null && i < fks.length; i++)
        {
          ForeignKeyInfo fk = fks[i];

          // Check that column name matches (if sql name is specified)
          if (chk.unescaped != null)
          {
            if (StringUtils.matchesName(chk.unescaped, fk.getColumn()) == false) continue;
          }
          else if (chk.resolved != null)
          {
            if (StringUtils.isLike(chk.resolved, fk.getColumn()) == false) continue;
          }

          Vector vals = new Vector(columns.length);
          vals.setSize(columns.length);

          vals.set(CATALOG_INDEX, fk.getCatalog());
          vals.set(SCHEMA_INDEX, fk.getSchema());
          vals.set(TABLE_INDEX, fk.getTable());
          vals.set(COLUMN_INDEX, fk.getColumn());
          vals.set(IS_KEY_INDEX, "false");
          vals.set(IS_FOREIGN_KEY_INDEX, "true");
          vals.set(PRIMARY_KEY_NAME_INDEX, fk.getPrimaryKeyName());
          vals.set(FOREIGN_KEY_NAME_INDEX, fk.getForeignKeyName());
          String refCatalog = fk.getRefCatalog();
          // A null referenced catalog or schema falls back to the connection's current catalog or
          // schema.
          vals.set(REFERENCED_CATALOG_INDEX, refCatalog != null ? refCatalog : oconn.getCatalog());
          String refSchema = fk.getRefSchema();
          vals.set(REFERENCED_SCHEMA_INDEX, refSchema != null ? refSchema : oconn.getSchema());
          vals.set(REFERENCED_TABLE_INDEX, fk.getRefTable());
          vals.set(REFERENCED_COLUMN_INDEX, fk.getRefColumn());
          
          applyValues(vals, fk);

          pbl.add(new RequestLogEntry(
            new ParameterSet("", new ValueRow(false, columnIndex, vals, null)), true));
        }
      }
      catch(Exception e)
      {
        // As above, a failure is logged, and the primary key rows already built stay in the
        // result.
        oconn.log(WriteException.errorMessage(e), 1, "SQL ", "Transc");
      }
    }

    // Primary key rows come first, then foreign key rows; a column that is both a primary and a
    // foreign key gets one row of each kind.
    return pbl;
  }
}
