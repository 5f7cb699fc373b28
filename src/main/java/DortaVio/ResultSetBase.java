package DortaVio;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The driver's java.sql.ResultSet over an engine {@link DataReader}: it moves the reader, converts the
 * values to the JDBC types and describes its columns through the driver's class factory.
 */
public abstract class ResultSetBase implements ResultSet {

  protected DataReader reader;

  protected JdbcConnection2 connection;

  protected BaseStatement statement;

  protected ColumnInfo[] columns;

  private Map<String, Integer> columnIndexes;

  private int mode = 0;

  private int row = 0;

  private boolean afterLast = false;

  private boolean closed = false;

  private boolean wasNull = false;

  private int fetchSize = 0;

  private ResultSetMetaData metaData;

  public ResultSetBase(DataReader reader, JdbcConnection2 connection) throws SQLException {
    this.reader = reader;
    this.connection = connection;
    initialize();
  }

  /** Reads the columns of the reader's current result and goes before its first row. */
  public void initialize() throws SQLException {
    try {
      this.columns = reader == null ? new ColumnInfo[0] : reader.getColumns();
    } catch (Exception ex) {
      throw ExceptionMapper.toSQLException(ex);
    }
    if (this.columns == null) {
      this.columns = new ColumnInfo[0];
    }
    this.columnIndexes = new HashMap<String, Integer>();
    for (int i = columns.length - 1; i >= 0; i--) {
      if (columns[i] != null && columns[i].getName() != null) {
        columnIndexes.put(columns[i].getName().toLowerCase(), Integer.valueOf(i + 1));
      }
    }
    this.metaData = null;
    this.row = 0;
    this.afterLast = false;
  }

  /** Sets the statement that produced this result set. */
  public void setStatement(BaseStatement statement) {
    this.statement = statement;
  }

  /** 0: forward only; 1: scrollable. */
  public void setMode(int mode) {
    this.mode = mode;
  }

  public boolean next() throws SQLException {
    checkOpen();
    if (afterLast) {
      return false;
    }
    if (statement != null && statement.getMaxRows() > 0 && row >= statement.getMaxRows()) {
      row++;
      afterLast = true;
      return false;
    }
    try {
      if (reader != null && reader.next()) {
        row++;
        return true;
      }
    } catch (Exception ex) {
      throw ExceptionMapper.toSQLException(ex);
    }
    row++;
    afterLast = true;
    return false;
  }

  public void close() throws SQLException {
    if (closed) {
      return;
    }
    closed = true;
    try {
      if (reader != null) {
        reader.close();
      }
    } catch (Exception ex) {
      throw ExceptionMapper.toSQLException(ex);
    }
  }

  public boolean wasNull() throws SQLException {
    return wasNull;
  }

  public Object getObject(int columnIndex) throws SQLException {
    checkColumn(columnIndex);
    try {
      Object value = reader.getValue(columnIndex - 1);
      wasNull = value == null;
      return value;
    } catch (Exception ex) {
      throw ExceptionMapper.toSQLException(ex);
    }
  }

  private Object getObjectAs(int columnIndex, int sqlType) throws SQLException {
    checkColumn(columnIndex);
    try {
      Object value = reader.getValueAs(columnIndex - 1, sqlType);
      wasNull = value == null;
      return value;
    } catch (Exception ex) {
      throw ExceptionMapper.toSQLException(ex);
    }
  }

  public String getString(int columnIndex) throws SQLException {
    Object value = getObject(columnIndex);
    if (value == null) {
      return null;
    }
    if (value instanceof byte[]) {
      return new String((byte[]) value, StandardCharsets.UTF_8);
    }
    return Converter.asString(value, null);
  }

  public boolean getBoolean(int columnIndex) throws SQLException {
    return Converter.toBoolean(getObject(columnIndex), false);
  }

  public byte getByte(int columnIndex) throws SQLException {
    return (byte) Converter.toInt(getObject(columnIndex), 0);
  }

  public short getShort(int columnIndex) throws SQLException {
    return (short) Converter.toInt(getObject(columnIndex), 0);
  }

  public int getInt(int columnIndex) throws SQLException {
    return Converter.toInt(getObject(columnIndex), 0);
  }

  public long getLong(int columnIndex) throws SQLException {
    return Converter.toLong(getObject(columnIndex), 0L);
  }

  public float getFloat(int columnIndex) throws SQLException {
    return Converter.toFloat(getObject(columnIndex), 0f);
  }

  public double getDouble(int columnIndex) throws SQLException {
    return Converter.toDouble(getObject(columnIndex), 0d);
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    Object value = getObject(columnIndex);
    if (value == null) {
      return null;
    }
    if (value instanceof BigDecimal) {
      return (BigDecimal) value;
    }
    try {
      return new BigDecimal(value.toString().trim());
    } catch (NumberFormatException ex) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("Cannot convert the value [{0}] to a number.", value));
    }
  }

  @Deprecated
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    BigDecimal value = getBigDecimal(columnIndex);
    return value == null ? null : value.setScale(scale, BigDecimal.ROUND_HALF_UP);
  }

  public byte[] getBytes(int columnIndex) throws SQLException {
    Object value = getObject(columnIndex);
    if (value == null) {
      return null;
    }
    if (value instanceof byte[]) {
      return (byte[]) value;
    }
    return value.toString().getBytes(StandardCharsets.UTF_8);
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    Object value = getObjectAs(columnIndex, Types.TIMESTAMP);
    if (value == null) {
      return null;
    }
    if (value instanceof Timestamp) {
      return (Timestamp) value;
    }
    if (value instanceof java.util.Date) {
      return new Timestamp(((java.util.Date) value).getTime());
    }
    if (value instanceof Number) {
      return new Timestamp(((Number) value).longValue());
    }
    String text = value.toString().trim().replace('T', ' ');
    if (text.endsWith("Z")) {
      text = text.substring(0, text.length() - 1);
    }
    try {
      if (text.length() == 10) {
        return new Timestamp(Date.valueOf(text).getTime());
      }
      return Timestamp.valueOf(text);
    } catch (IllegalArgumentException ex) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("Cannot convert the value [{0}] to a date.", value));
    }
  }

  public Date getDate(int columnIndex) throws SQLException {
    Timestamp ts = getTimestamp(columnIndex);
    return ts == null ? null : new Date(ts.getTime());
  }

  public Time getTime(int columnIndex) throws SQLException {
    Object value = getObjectAs(columnIndex, Types.TIME);
    if (value == null) {
      return null;
    }
    if (value instanceof Time) {
      return (Time) value;
    }
    if (value instanceof java.util.Date) {
      return new Time(((java.util.Date) value).getTime());
    }
    String text = value.toString().trim();
    if (text.length() == 8) {
      return Time.valueOf(text);
    }
    Timestamp ts = getTimestamp(columnIndex);
    return ts == null ? null : new Time(ts.getTime());
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    Date value = getDate(columnIndex);
    return value == null || cal == null ? value : new Date(shift(value.getTime(), cal));
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    Time value = getTime(columnIndex);
    return value == null || cal == null ? value : new Time(shift(value.getTime(), cal));
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    Timestamp value = getTimestamp(columnIndex);
    return value == null || cal == null ? value : new Timestamp(shift(value.getTime(), cal));
  }

  private static long shift(long time, Calendar cal) {
    return time + java.util.TimeZone.getDefault().getOffset(time) - cal.getTimeZone().getOffset(time);
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.US_ASCII));
  }

  @Deprecated
  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_16BE));
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    byte[] value = getBytes(columnIndex);
    return value == null ? null : new ByteArrayInputStream(value);
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    return value == null ? null : new StringReader(value);
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    return getCharacterStream(columnIndex);
  }

  public String getNString(int columnIndex) throws SQLException {
    return getString(columnIndex);
  }

  public Clob getClob(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    return value == null ? null : new javax.sql.rowset.serial.SerialClob(value.toCharArray());
  }

  public Blob getBlob(int columnIndex) throws SQLException {
    byte[] value = getBytes(columnIndex);
    return value == null ? null : new javax.sql.rowset.serial.SerialBlob(value);
  }

  public URL getURL(int columnIndex) throws SQLException {
    String value = getString(columnIndex);
    try {
      return value == null ? null : new URL(value);
    } catch (java.net.MalformedURLException ex) {
      throw ExceptionMapper.toSQLException(ex);
    }
  }

  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
    return getObject(columnIndex);
  }

  @SuppressWarnings("unchecked")
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    Object value;
    if (type == String.class) {
      value = getString(columnIndex);
    } else if (type == Integer.class) {
      value = Integer.valueOf(getInt(columnIndex));
    } else if (type == Long.class) {
      value = Long.valueOf(getLong(columnIndex));
    } else if (type == Short.class) {
      value = Short.valueOf(getShort(columnIndex));
    } else if (type == Byte.class) {
      value = Byte.valueOf(getByte(columnIndex));
    } else if (type == Double.class) {
      value = Double.valueOf(getDouble(columnIndex));
    } else if (type == Float.class) {
      value = Float.valueOf(getFloat(columnIndex));
    } else if (type == Boolean.class) {
      value = Boolean.valueOf(getBoolean(columnIndex));
    } else if (type == BigDecimal.class) {
      value = getBigDecimal(columnIndex);
    } else if (type == Timestamp.class) {
      value = getTimestamp(columnIndex);
    } else if (type == Date.class) {
      value = getDate(columnIndex);
    } else if (type == Time.class) {
      value = getTime(columnIndex);
    } else if (type == byte[].class) {
      value = getBytes(columnIndex);
    } else {
      value = getObject(columnIndex);
    }
    if (wasNull) {
      return null;
    }
    if (value != null && !type.isInstance(value)) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("Cannot convert the value to {0}.", type.getName()));
    }
    return (T) value;
  }

  public int findColumn(String columnLabel) throws SQLException {
    checkOpen();
    Integer index = columnLabel == null ? null : columnIndexes.get(columnLabel.toLowerCase());
    if (index == null) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("Column [{0}] not found.", columnLabel));
    }
    return index.intValue();
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    checkOpen();
    if (metaData == null) {
      metaData = connection.createClassFactory().createResultSetMetaData(connection, columns, null);
    }
    return metaData;
  }

  public SQLWarning getWarnings() throws SQLException {
    return null;
  }

  public void clearWarnings() throws SQLException {
  }

  public String getCursorName() throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public boolean isBeforeFirst() throws SQLException {
    return row == 0 && !afterLast;
  }

  public boolean isAfterLast() throws SQLException {
    return afterLast;
  }

  public boolean isFirst() throws SQLException {
    return row == 1 && !afterLast;
  }

  public boolean isLast() throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public void beforeFirst() throws SQLException {
    moveTo(0);
  }

  public void afterLast() throws SQLException {
    checkScrollable();
    while (next()) {
      // move to the end
    }
  }

  public boolean first() throws SQLException {
    return moveTo(1);
  }

  public boolean last() throws SQLException {
    checkScrollable();
    beforeFirst();
    int last = 0;
    while (next()) {
      last = row;
    }
    return last > 0 && moveTo(last);
  }

  public int getRow() throws SQLException {
    return afterLast ? 0 : row;
  }

  public boolean absolute(int rowNumber) throws SQLException {
    if (rowNumber < 0) {
      checkScrollable();
      beforeFirst();
      int count = 0;
      while (next()) {
        count = row;
      }
      rowNumber = count + 1 + rowNumber;
    }
    return moveTo(rowNumber);
  }

  public boolean relative(int rows) throws SQLException {
    return moveTo(row + rows);
  }

  public boolean previous() throws SQLException {
    return moveTo(row - 1);
  }

  private boolean moveTo(int target) throws SQLException {
    checkScrollable();
    if (target < 0) {
      target = 0;
    }
    try {
      if (target == 0) {
        reader.absolute(-1);
        row = 0;
        afterLast = false;
        return false;
      }
      boolean ok = reader.absolute(target - 1);
      row = target;
      afterLast = !ok;
      return ok;
    } catch (Exception ex) {
      throw ExceptionMapper.toSQLException(ex);
    }
  }

  public void setFetchDirection(int direction) throws SQLException {
    if (direction != ResultSet.FETCH_FORWARD) {
      checkScrollable();
    }
  }

  public int getFetchDirection() throws SQLException {
    return ResultSet.FETCH_FORWARD;
  }

  public void setFetchSize(int rows) throws SQLException {
    this.fetchSize = rows;
  }

  public int getFetchSize() throws SQLException {
    return fetchSize;
  }

  public int getType() throws SQLException {
    return mode == 1 ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY;
  }

  public int getConcurrency() throws SQLException {
    return ResultSet.CONCUR_READ_ONLY;
  }

  public boolean rowUpdated() throws SQLException {
    return false;
  }

  public boolean rowInserted() throws SQLException {
    return false;
  }

  public boolean rowDeleted() throws SQLException {
    return false;
  }

  public Statement getStatement() throws SQLException {
    return (Statement) statement;
  }

  public int getHoldability() throws SQLException {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public boolean isClosed() throws SQLException {
    return closed;
  }

  public Ref getRef(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public Array getArray(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public RowId getRowId(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public NClob getNClob(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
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

  protected void checkOpen() throws SQLException {
    if (closed) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("The result set is closed."));
    }
  }

  private void checkColumn(int columnIndex) throws SQLException {
    checkOpen();
    if (row == 0 || afterLast) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("The cursor is not on a row."));
    }
    if (columnIndex < 1 || columnIndex > columns.length) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("Invalid column index: {0}.", Integer.valueOf(columnIndex)));
    }
  }

  private void checkScrollable() throws SQLException {
    if (mode != 1) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("The result set is forward only."));
    }
  }

  private static SQLException readOnly() {
    return new SQLFeatureNotSupportedException("The result set is read only.");
  }

  public String getString(String columnLabel) throws SQLException {
    return getString(findColumn(columnLabel));
  }

  public boolean getBoolean(String columnLabel) throws SQLException {
    return getBoolean(findColumn(columnLabel));
  }

  public byte getByte(String columnLabel) throws SQLException {
    return getByte(findColumn(columnLabel));
  }

  public short getShort(String columnLabel) throws SQLException {
    return getShort(findColumn(columnLabel));
  }

  public int getInt(String columnLabel) throws SQLException {
    return getInt(findColumn(columnLabel));
  }

  public long getLong(String columnLabel) throws SQLException {
    return getLong(findColumn(columnLabel));
  }

  public float getFloat(String columnLabel) throws SQLException {
    return getFloat(findColumn(columnLabel));
  }

  public double getDouble(String columnLabel) throws SQLException {
    return getDouble(findColumn(columnLabel));
  }

  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    return getBigDecimal(findColumn(columnLabel));
  }

  public byte[] getBytes(String columnLabel) throws SQLException {
    return getBytes(findColumn(columnLabel));
  }

  public Date getDate(String columnLabel) throws SQLException {
    return getDate(findColumn(columnLabel));
  }

  public Time getTime(String columnLabel) throws SQLException {
    return getTime(findColumn(columnLabel));
  }

  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    return getTimestamp(findColumn(columnLabel));
  }

  public InputStream getAsciiStream(String columnLabel) throws SQLException {
    return getAsciiStream(findColumn(columnLabel));
  }

  @Deprecated
  public InputStream getUnicodeStream(String columnLabel) throws SQLException {
    return getUnicodeStream(findColumn(columnLabel));
  }

  public InputStream getBinaryStream(String columnLabel) throws SQLException {
    return getBinaryStream(findColumn(columnLabel));
  }

  public Object getObject(String columnLabel) throws SQLException {
    return getObject(findColumn(columnLabel));
  }

  public Reader getCharacterStream(String columnLabel) throws SQLException {
    return getCharacterStream(findColumn(columnLabel));
  }

  public Ref getRef(String columnLabel) throws SQLException {
    return getRef(findColumn(columnLabel));
  }

  public Blob getBlob(String columnLabel) throws SQLException {
    return getBlob(findColumn(columnLabel));
  }

  public Clob getClob(String columnLabel) throws SQLException {
    return getClob(findColumn(columnLabel));
  }

  public Array getArray(String columnLabel) throws SQLException {
    return getArray(findColumn(columnLabel));
  }

  public URL getURL(String columnLabel) throws SQLException {
    return getURL(findColumn(columnLabel));
  }

  public RowId getRowId(String columnLabel) throws SQLException {
    return getRowId(findColumn(columnLabel));
  }

  public NClob getNClob(String columnLabel) throws SQLException {
    return getNClob(findColumn(columnLabel));
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    return getSQLXML(findColumn(columnLabel));
  }

  public String getNString(String columnLabel) throws SQLException {
    return getNString(findColumn(columnLabel));
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    return getNCharacterStream(findColumn(columnLabel));
  }

  @Deprecated
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
    return getBigDecimal(findColumn(columnLabel), scale);
  }

  public Date getDate(String columnLabel, Calendar cal) throws SQLException {
    return getDate(findColumn(columnLabel), cal);
  }

  public Time getTime(String columnLabel, Calendar cal) throws SQLException {
    return getTime(findColumn(columnLabel), cal);
  }

  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
    return getTimestamp(findColumn(columnLabel), cal);
  }

  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
    return getObject(findColumn(columnLabel), map);
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    return getObject(findColumn(columnLabel), type);
  }

  public void updateNull(int columnIndex) throws SQLException {
    throw readOnly();
  }

  public void updateNull(String columnLabel) throws SQLException {
    throw readOnly();
  }

  public void updateBoolean(int columnIndex, boolean x0) throws SQLException {
    throw readOnly();
  }

  public void updateBoolean(String columnLabel, boolean x0) throws SQLException {
    throw readOnly();
  }

  public void updateByte(int columnIndex, byte x0) throws SQLException {
    throw readOnly();
  }

  public void updateByte(String columnLabel, byte x0) throws SQLException {
    throw readOnly();
  }

  public void updateShort(int columnIndex, short x0) throws SQLException {
    throw readOnly();
  }

  public void updateShort(String columnLabel, short x0) throws SQLException {
    throw readOnly();
  }

  public void updateInt(int columnIndex, int x0) throws SQLException {
    throw readOnly();
  }

  public void updateInt(String columnLabel, int x0) throws SQLException {
    throw readOnly();
  }

  public void updateLong(int columnIndex, long x0) throws SQLException {
    throw readOnly();
  }

  public void updateLong(String columnLabel, long x0) throws SQLException {
    throw readOnly();
  }

  public void updateFloat(int columnIndex, float x0) throws SQLException {
    throw readOnly();
  }

  public void updateFloat(String columnLabel, float x0) throws SQLException {
    throw readOnly();
  }

  public void updateDouble(int columnIndex, double x0) throws SQLException {
    throw readOnly();
  }

  public void updateDouble(String columnLabel, double x0) throws SQLException {
    throw readOnly();
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x0) throws SQLException {
    throw readOnly();
  }

  public void updateBigDecimal(String columnLabel, BigDecimal x0) throws SQLException {
    throw readOnly();
  }

  public void updateString(int columnIndex, String x0) throws SQLException {
    throw readOnly();
  }

  public void updateString(String columnLabel, String x0) throws SQLException {
    throw readOnly();
  }

  public void updateBytes(int columnIndex, byte[] x0) throws SQLException {
    throw readOnly();
  }

  public void updateBytes(String columnLabel, byte[] x0) throws SQLException {
    throw readOnly();
  }

  public void updateDate(int columnIndex, Date x0) throws SQLException {
    throw readOnly();
  }

  public void updateDate(String columnLabel, Date x0) throws SQLException {
    throw readOnly();
  }

  public void updateTime(int columnIndex, Time x0) throws SQLException {
    throw readOnly();
  }

  public void updateTime(String columnLabel, Time x0) throws SQLException {
    throw readOnly();
  }

  public void updateTimestamp(int columnIndex, Timestamp x0) throws SQLException {
    throw readOnly();
  }

  public void updateTimestamp(String columnLabel, Timestamp x0) throws SQLException {
    throw readOnly();
  }

  public void updateAsciiStream(int columnIndex, InputStream x0, int x1) throws SQLException {
    throw readOnly();
  }

  public void updateAsciiStream(String columnLabel, InputStream x0, int x1) throws SQLException {
    throw readOnly();
  }

  public void updateBinaryStream(int columnIndex, InputStream x0, int x1) throws SQLException {
    throw readOnly();
  }

  public void updateBinaryStream(String columnLabel, InputStream x0, int x1) throws SQLException {
    throw readOnly();
  }

  public void updateCharacterStream(int columnIndex, Reader x0, int x1) throws SQLException {
    throw readOnly();
  }

  public void updateCharacterStream(String columnLabel, Reader x0, int x1) throws SQLException {
    throw readOnly();
  }

  public void updateObject(int columnIndex, Object x0, int x1) throws SQLException {
    throw readOnly();
  }

  public void updateObject(String columnLabel, Object x0, int x1) throws SQLException {
    throw readOnly();
  }

  public void updateObject(int columnIndex, Object x0) throws SQLException {
    throw readOnly();
  }

  public void updateObject(String columnLabel, Object x0) throws SQLException {
    throw readOnly();
  }

  public void updateRef(int columnIndex, Ref x0) throws SQLException {
    throw readOnly();
  }

  public void updateRef(String columnLabel, Ref x0) throws SQLException {
    throw readOnly();
  }

  public void updateBlob(int columnIndex, Blob x0) throws SQLException {
    throw readOnly();
  }

  public void updateBlob(String columnLabel, Blob x0) throws SQLException {
    throw readOnly();
  }

  public void updateClob(int columnIndex, Clob x0) throws SQLException {
    throw readOnly();
  }

  public void updateClob(String columnLabel, Clob x0) throws SQLException {
    throw readOnly();
  }

  public void updateArray(int columnIndex, Array x0) throws SQLException {
    throw readOnly();
  }

  public void updateArray(String columnLabel, Array x0) throws SQLException {
    throw readOnly();
  }

  public void updateRowId(int columnIndex, RowId x0) throws SQLException {
    throw readOnly();
  }

  public void updateRowId(String columnLabel, RowId x0) throws SQLException {
    throw readOnly();
  }

  public void updateNString(int columnIndex, String x0) throws SQLException {
    throw readOnly();
  }

  public void updateNString(String columnLabel, String x0) throws SQLException {
    throw readOnly();
  }

  public void updateNClob(int columnIndex, NClob x0) throws SQLException {
    throw readOnly();
  }

  public void updateNClob(String columnLabel, NClob x0) throws SQLException {
    throw readOnly();
  }

  public void updateSQLXML(int columnIndex, SQLXML x0) throws SQLException {
    throw readOnly();
  }

  public void updateSQLXML(String columnLabel, SQLXML x0) throws SQLException {
    throw readOnly();
  }

  public void updateNCharacterStream(int columnIndex, Reader x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateNCharacterStream(String columnLabel, Reader x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateAsciiStream(int columnIndex, InputStream x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateAsciiStream(String columnLabel, InputStream x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateBinaryStream(int columnIndex, InputStream x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateBinaryStream(String columnLabel, InputStream x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateCharacterStream(int columnIndex, Reader x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateCharacterStream(String columnLabel, Reader x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateBlob(int columnIndex, InputStream x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateBlob(String columnLabel, InputStream x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateClob(int columnIndex, Reader x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateClob(String columnLabel, Reader x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateNClob(int columnIndex, Reader x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateNClob(String columnLabel, Reader x0, long x1) throws SQLException {
    throw readOnly();
  }

  public void updateNCharacterStream(int columnIndex, Reader x0) throws SQLException {
    throw readOnly();
  }

  public void updateNCharacterStream(String columnLabel, Reader x0) throws SQLException {
    throw readOnly();
  }

  public void updateAsciiStream(int columnIndex, InputStream x0) throws SQLException {
    throw readOnly();
  }

  public void updateAsciiStream(String columnLabel, InputStream x0) throws SQLException {
    throw readOnly();
  }

  public void updateBinaryStream(int columnIndex, InputStream x0) throws SQLException {
    throw readOnly();
  }

  public void updateBinaryStream(String columnLabel, InputStream x0) throws SQLException {
    throw readOnly();
  }

  public void updateCharacterStream(int columnIndex, Reader x0) throws SQLException {
    throw readOnly();
  }

  public void updateCharacterStream(String columnLabel, Reader x0) throws SQLException {
    throw readOnly();
  }

  public void updateBlob(int columnIndex, InputStream x0) throws SQLException {
    throw readOnly();
  }

  public void updateBlob(String columnLabel, InputStream x0) throws SQLException {
    throw readOnly();
  }

  public void updateClob(int columnIndex, Reader x0) throws SQLException {
    throw readOnly();
  }

  public void updateClob(String columnLabel, Reader x0) throws SQLException {
    throw readOnly();
  }

  public void updateNClob(int columnIndex, Reader x0) throws SQLException {
    throw readOnly();
  }

  public void updateNClob(String columnLabel, Reader x0) throws SQLException {
    throw readOnly();
  }

  public void insertRow() throws SQLException {
    throw readOnly();
  }

  public void updateRow() throws SQLException {
    throw readOnly();
  }

  public void deleteRow() throws SQLException {
    throw readOnly();
  }

  public void refreshRow() throws SQLException {
    throw readOnly();
  }

  public void cancelRowUpdates() throws SQLException {
    throw readOnly();
  }

  public void moveToInsertRow() throws SQLException {
    throw readOnly();
  }

  public void moveToCurrentRow() throws SQLException {
    throw readOnly();
  }

}
