/*
 * Describes a column in one of two forms. configure fills its type, size, default value, ordinal,
 * flags, scale, radix, name and comment. The twelve-argument constructor records a reference
 * between a primary and a foreign column. The two forms share name and comment, and each leaves
 * the other's remaining fields at their defaults.
 */
package DortaVio;

public class ColumnDescriptor extends BaseField {

  private byte type;
  private String name;
  private int size;
  private byte[] defaultValue;
  private int ordinal;
  private int flags;
  private int scale;
  private int radix;
  private String comment;

  // A reference between two columns (a foreign key), as the metadata lists it.
  private String catalogName;
  private String schemaName;
  private String tableName;
  private String columnName;
  private String foreignCatalogName;
  private String foreignSchemaName;
  private String foreignTableName;
  private String foreignColumnName;
  private String label;
  private String referenceName;
  private int deferrability;

  public ColumnDescriptor() {
  }

  /**
   * A reference from a column (the foreign side) to the column of another table (the primary side):
   * the primary catalog, schema, table and column, the foreign ones, the qualified name of the primary
   * column, the name of the reference, its deferrability and a comment.
   */
  public ColumnDescriptor(String catalogName, String schemaName, String tableName, String columnName,
      String foreignCatalogName, String foreignSchemaName, String foreignTableName, String foreignColumnName,
      String label, String referenceName, int deferrability, String comment) {
    this.catalogName = catalogName;
    this.schemaName = schemaName;
    this.tableName = tableName;
    this.columnName = columnName;
    // name is set to the primary column so getName also works for a reference; a later configure
    // replaces it.
    this.name = columnName;
    this.foreignCatalogName = foreignCatalogName;
    this.foreignSchemaName = foreignSchemaName;
    this.foreignTableName = foreignTableName;
    this.foreignColumnName = foreignColumnName;
    this.label = label;
    this.referenceName = referenceName;
    this.deferrability = deferrability;
    this.comment = comment;
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getColumnName() {
    return columnName;
  }

  public String getForeignCatalogName() {
    return foreignCatalogName;
  }

  public String getForeignSchemaName() {
    return foreignSchemaName;
  }

  public String getForeignTableName() {
    return foreignTableName;
  }

  public String getForeignColumnName() {
    return foreignColumnName;
  }

  public String getLabel() {
    return label;
  }

  public String getReferenceName() {
    return referenceName;
  }

  public int getDeferrability() {
    return deferrability;
  }

  /**
   * Always returns 0, and it overwrites name and comment, which the reference constructor also
   * sets.
   */
  public int configure(byte type, String name, int size, byte[] defaultValue, int ordinal,
      int flags, int scale, int radix, String comment) {

    this.type = type;
    this.size = size;
    this.flags = flags;
    this.scale = scale;
    this.radix = radix;
    this.ordinal = ordinal;
    // The array is stored as given, and getDefaultValue hands back the same array, so a change to
    // it shows through both.
    this.defaultValue = defaultValue;
    this.name = name;
    this.comment = comment;
    return 0;
  }

  public byte getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public int getSize() {
    return size;
  }

  public byte[] getDefaultValue() {
    return defaultValue;
  }

  public int getFlags() {
    return flags;
  }

  public int getScale() {
    return scale;
  }

  public int getRadix() {
    return radix;
  }

  public String getComment() {
    return comment;
  }

  /**
   * True when value shares a set bit with flags. For example, flags 6 with value 2 gives 2, which
   * is true, while value 1 gives 0, which is false.
   */
  public boolean hasFlag(int value) {
    return (flags & value) > 0;
  }
}
