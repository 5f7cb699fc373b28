package DortaVio;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The driver's java.sql.ResultSetMetaData over the columns a reader reports.
 */
public abstract class ResultSetMetaDataBase implements ResultSetMetaData {

  protected JdbcConnection2 connection;

  protected ColumnInfo[] columns;

  protected ColumnMetaOptions options;

  public ResultSetMetaDataBase(JdbcConnection2 connection, ColumnInfo[] columns, ColumnMetaOptions options)
      throws SQLException {
    this.connection = connection;
    this.columns = columns == null ? new ColumnInfo[0] : columns;
    this.options = options;
  }

  public int getColumnCount() throws SQLException {
    return columns.length;
  }

  public boolean isAutoIncrement(int column) throws SQLException {
    return isTrue(column(column).getAttribute("IsAutoIncrement"));
  }

  public boolean isCaseSensitive(int column) throws SQLException {
    return isText(getColumnType(column));
  }

  public boolean isSearchable(int column) throws SQLException {
    return true;
  }

  public boolean isCurrency(int column) throws SQLException {
    return false;
  }

  public int isNullable(int column) throws SQLException {
    String nullable = column(column).isNullable;
    if (StringUtils.isNullOrEmpty(nullable)) {
      return ResultSetMetaData.columnNullableUnknown;
    }
    return isTrue(nullable) ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
  }

  public boolean isSigned(int column) throws SQLException {
    switch (getColumnType(column)) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL:
        return true;
      default:
        return false;
    }
  }

  public int getColumnDisplaySize(int column) throws SQLException {
    int type = getColumnType(column);
    switch (type) {
      case Types.BIT:
      case Types.BOOLEAN:
        return 5;
      case Types.TINYINT:
        return 4;
      case Types.SMALLINT:
        return 6;
      case Types.INTEGER:
        return 11;
      case Types.BIGINT:
        return 20;
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
        return 24;
      case Types.DATE:
        return 10;
      case Types.TIME:
        return 8;
      case Types.TIMESTAMP:
        return 29;
      default:
        return getPrecision(column);
    }
  }

  public String getColumnLabel(int column) throws SQLException {
    ColumnInfo info = column(column);
    return StringUtils.isNullOrEmpty(info.alias) ? info.getName() : info.alias;
  }

  public String getColumnName(int column) throws SQLException {
    return column(column).getName();
  }

  public String getSchemaName(int column) throws SQLException {
    return StringUtils.defaultIfNull(column(column).getSchema(), "");
  }

  public int getPrecision(int column) throws SQLException {
    ColumnInfo info = column(column);
    if (!StringUtils.isNullOrEmpty(info.size)) {
      try {
        return Integer.parseInt(info.size.trim());
      } catch (NumberFormatException ex) {
        // not a number: the default of the type below
      }
    }
    switch (getColumnType(column)) {
      case Types.BIT:
      case Types.BOOLEAN:
        return 1;
      case Types.TINYINT:
        return 3;
      case Types.SMALLINT:
        return 5;
      case Types.INTEGER:
        return 10;
      case Types.BIGINT:
        return 19;
      case Types.REAL:
        return 7;
      case Types.FLOAT:
      case Types.DOUBLE:
        return 15;
      case Types.NUMERIC:
      case Types.DECIMAL:
        return 38;
      case Types.DATE:
        return 10;
      case Types.TIME:
        return 8;
      case Types.TIMESTAMP:
        return 23;
      default:
        return 2000;
    }
  }

  public int getScale(int column) throws SQLException {
    return column(column).getScale();
  }

  public String getTableName(int column) throws SQLException {
    return StringUtils.defaultIfNull(column(column).getTable(), "");
  }

  public String getCatalogName(int column) throws SQLException {
    return StringUtils.defaultIfNull(column(column).getCatalog(), "");
  }

  public int getColumnType(int column) throws SQLException {
    return column(column).getDataType();
  }

  public String getColumnTypeName(int column) throws SQLException {
    String name = SqlTypes.nameOf(getColumnType(column));
    if (name == null) {
      name = column(column).dataType;
    }
    return name;
  }

  public boolean isReadOnly(int column) throws SQLException {
    return isTrue(column(column).getAttribute("IsReadOnly"));
  }

  public boolean isWritable(int column) throws SQLException {
    return !isReadOnly(column);
  }

  public boolean isDefinitelyWritable(int column) throws SQLException {
    return false;
  }

  public String getColumnClassName(int column) throws SQLException {
    return SqlTypeMapper.getClassName(getColumnType(column));
  }

  @SuppressWarnings("unchecked")
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return (T) this;
    }
    throw ExceptionMapper.fromMessage(ExceptionFactory.format("Feature is not supported."));
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  protected ColumnInfo column(int column) throws SQLException {
    if (column < 1 || column > columns.length) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("Invalid column index: {0}.", Integer.valueOf(column)));
    }
    return columns[column - 1];
  }

  private static boolean isTrue(String value) {
    return "true".equalsIgnoreCase(value) || "1".equals(value);
  }

  private static boolean isText(int type) {
    return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR || type == Types.NCHAR
        || type == Types.NVARCHAR || type == Types.LONGNVARCHAR || type == Types.CLOB;
  }
}
