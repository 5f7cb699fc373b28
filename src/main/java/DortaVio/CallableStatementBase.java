package DortaVio;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver's java.sql.CallableStatement: a prepared call of a stored procedure. Parameters are set by
 * position or by name; the output parameters are read from the row the procedure returns, by name or by
 * the order in which they were registered.
 */
public abstract class CallableStatementBase extends PreparedStatementBase {

  private final Map<String, Param> namedParameters = new LinkedHashMap<String, Param>();

  private final List<Integer> outIndexes = new ArrayList<Integer>();

  private final Map<Integer, Integer> outTypes = new HashMap<Integer, Integer>();

  private Map<String, Object> outputByName;

  private List<Object> outputByPosition;

  private boolean outputWasNull = false;

  public CallableStatementBase(String sql, JdbcConnection2 connection, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability, Statement.NO_GENERATED_KEYS);
  }

  @Override
  protected ColumnList2 buildParameters() {
    ColumnList2 list = super.buildParameters();
    for (Param param : namedParameters.values()) {
      list.add(param);
    }
    return list;
  }

  @Override
  public ResultSet executeQuery() throws SQLException {
    outputByName = null;
    outputByPosition = null;
    return super.executeQuery();
  }

  @Override
  public int executeUpdate() throws SQLException {
    outputByName = null;
    outputByPosition = null;
    return super.executeUpdate();
  }

  @Override
  public boolean execute() throws SQLException {
    outputByName = null;
    outputByPosition = null;
    return super.execute();
  }

  @Override
  public void clearParameters() throws SQLException {
    super.clearParameters();
    namedParameters.clear();
  }

  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException {
    if (statementHandle instanceof StoredProcedureStatement) {
      try {
        return connection.createClassFactory().createCallableParameterMetaData(
            ((StoredProcedureStatement) statementHandle).getMetadata());
      } catch (SqlException ex) {
        throw ExceptionMapper.toSQLException(ex);
      }
    }
    return super.getParameterMetaData();
  }

  private void setNamed(String parameterName, Object value, int sqlType) throws SQLException {
    if (StringUtils.isNullOrEmpty(parameterName)) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("Parameter name is empty."));
    }
    String name = parameterName.startsWith("@") ? parameterName.substring(1) : parameterName;
    namedParameters.put(name.toLowerCase(), new Param(name, sqlType, value));
  }

  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
    Integer index = Integer.valueOf(parameterIndex);
    if (!outIndexes.contains(index)) {
      outIndexes.add(index);
    }
    outTypes.put(index, Integer.valueOf(sqlType));
  }

  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
    registerOutParameter(parameterIndex, sqlType);
  }

  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
    registerOutParameter(parameterIndex, sqlType);
  }

  public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
    // output parameters registered by name are read by name
  }

  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
    registerOutParameter(parameterName, sqlType);
  }

  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
    registerOutParameter(parameterName, sqlType);
  }

  public boolean wasNull() throws SQLException {
    return outputWasNull;
  }

  /** Reads the row of output values that the call returned. */
  private void readOutputs() throws SQLException {
    if (outputByPosition != null) {
      return;
    }
    outputByName = new HashMap<String, Object>();
    outputByPosition = new ArrayList<Object>();
    ResultSet rs = getResultSet();
    if (rs == null) {
      return;
    }
    if (rs.getRow() == 0 && !rs.next()) {
      return;
    }
    ResultSetMetaData meta = rs.getMetaData();
    for (int i = 1; i <= meta.getColumnCount(); i++) {
      Object value = rs.getObject(i);
      outputByPosition.add(value);
      String label = meta.getColumnLabel(i);
      if (label != null) {
        outputByName.put(label.startsWith("@") ? label.substring(1).toLowerCase() : label.toLowerCase(), value);
      }
    }
  }

  private Object output(int parameterIndex) throws SQLException {
    readOutputs();
    int rank = outIndexes.indexOf(Integer.valueOf(parameterIndex));
    int position = rank >= 0 ? rank : parameterIndex - 1;
    if (position < 0 || position >= outputByPosition.size()) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("Invalid parameter index: {0}.",
          Integer.valueOf(parameterIndex)));
    }
    Object value = outputByPosition.get(position);
    outputWasNull = value == null;
    return value;
  }

  private Object output(String parameterName) throws SQLException {
    readOutputs();
    String name = parameterName.startsWith("@") ? parameterName.substring(1) : parameterName;
    if (!outputByName.containsKey(name.toLowerCase())) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("The parameter '{0}' does not exist.", parameterName));
    }
    Object value = outputByName.get(name.toLowerCase());
    outputWasNull = value == null;
    return value;
  }

  private static Timestamp toTimestamp(Object value) throws SQLException {
    if (value == null) {
      return null;
    }
    if (value instanceof Timestamp) {
      return (Timestamp) value;
    }
    if (value instanceof java.util.Date) {
      return new Timestamp(((java.util.Date) value).getTime());
    }
    try {
      String text = value.toString().trim().replace('T', ' ');
      if (text.endsWith("Z")) {
        text = text.substring(0, text.length() - 1);
      }
      return text.length() == 10 ? new Timestamp(Date.valueOf(text).getTime()) : Timestamp.valueOf(text);
    } catch (IllegalArgumentException ex) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("Cannot convert the value [{0}] to a date.", value));
    }
  }

  private static BigDecimal toDecimal(Object value) throws SQLException {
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

  private static byte[] toBytes(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof byte[]) {
      return (byte[]) value;
    }
    return value.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  public String getString(int parameterIndex) throws SQLException {
    Object value = output(parameterIndex);
    return value == null ? null : Converter.asString(value, null);
  }

  public String getString(String parameterName) throws SQLException {
    Object value = output(parameterName);
    return value == null ? null : Converter.asString(value, null);
  }

  public boolean getBoolean(int parameterIndex) throws SQLException {
    Object value = output(parameterIndex);
    return Converter.toBoolean(value, false);
  }

  public boolean getBoolean(String parameterName) throws SQLException {
    Object value = output(parameterName);
    return Converter.toBoolean(value, false);
  }

  public byte getByte(int parameterIndex) throws SQLException {
    Object value = output(parameterIndex);
    return (byte) Converter.toInt(value, 0);
  }

  public byte getByte(String parameterName) throws SQLException {
    Object value = output(parameterName);
    return (byte) Converter.toInt(value, 0);
  }

  public short getShort(int parameterIndex) throws SQLException {
    Object value = output(parameterIndex);
    return (short) Converter.toInt(value, 0);
  }

  public short getShort(String parameterName) throws SQLException {
    Object value = output(parameterName);
    return (short) Converter.toInt(value, 0);
  }

  public int getInt(int parameterIndex) throws SQLException {
    Object value = output(parameterIndex);
    return Converter.toInt(value, 0);
  }

  public int getInt(String parameterName) throws SQLException {
    Object value = output(parameterName);
    return Converter.toInt(value, 0);
  }

  public long getLong(int parameterIndex) throws SQLException {
    Object value = output(parameterIndex);
    return Converter.toLong(value, 0L);
  }

  public long getLong(String parameterName) throws SQLException {
    Object value = output(parameterName);
    return Converter.toLong(value, 0L);
  }

  public float getFloat(int parameterIndex) throws SQLException {
    Object value = output(parameterIndex);
    return Converter.toFloat(value, 0f);
  }

  public float getFloat(String parameterName) throws SQLException {
    Object value = output(parameterName);
    return Converter.toFloat(value, 0f);
  }

  public double getDouble(int parameterIndex) throws SQLException {
    Object value = output(parameterIndex);
    return Converter.toDouble(value, 0d);
  }

  public double getDouble(String parameterName) throws SQLException {
    Object value = output(parameterName);
    return Converter.toDouble(value, 0d);
  }

  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
    Object value = output(parameterIndex);
    return toDecimal(value);
  }

  public BigDecimal getBigDecimal(String parameterName) throws SQLException {
    Object value = output(parameterName);
    return toDecimal(value);
  }

  public byte[] getBytes(int parameterIndex) throws SQLException {
    Object value = output(parameterIndex);
    return toBytes(value);
  }

  public byte[] getBytes(String parameterName) throws SQLException {
    Object value = output(parameterName);
    return toBytes(value);
  }

  public Timestamp getTimestamp(int parameterIndex) throws SQLException {
    Object value = output(parameterIndex);
    return toTimestamp(value);
  }

  public Timestamp getTimestamp(String parameterName) throws SQLException {
    Object value = output(parameterName);
    return toTimestamp(value);
  }

  public Object getObject(int parameterIndex) throws SQLException {
    return output(parameterIndex);
  }

  public Object getObject(String parameterName) throws SQLException {
    return output(parameterName);
  }

  public String getNString(int parameterIndex) throws SQLException {
    Object value = output(parameterIndex);
    return value == null ? null : Converter.asString(value, null);
  }

  public String getNString(String parameterName) throws SQLException {
    Object value = output(parameterName);
    return value == null ? null : Converter.asString(value, null);
  }

  public Date getDate(int parameterIndex) throws SQLException {
    Timestamp ts = getTimestamp(parameterIndex);
    return ts == null ? null : new Date(ts.getTime());
  }

  public Time getTime(int parameterIndex) throws SQLException {
    Timestamp ts = getTimestamp(parameterIndex);
    return ts == null ? null : new Time(ts.getTime());
  }

  public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
    return getDate(parameterIndex);
  }

  public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
    return getTime(parameterIndex);
  }

  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
    return getTimestamp(parameterIndex);
  }

  public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
    return getObject(parameterIndex);
  }

  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
    Object value = getObject(parameterIndex);
    if (value != null && !type.isInstance(value)) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("Cannot convert the value to {0}.", type.getName()));
    }
    return type.cast(value);
  }

  public Reader getCharacterStream(int parameterIndex) throws SQLException {
    String value = getString(parameterIndex);
    return value == null ? null : new java.io.StringReader(value);
  }

  public Reader getNCharacterStream(int parameterIndex) throws SQLException {
    return getCharacterStream(parameterIndex);
  }

  public Clob getClob(int parameterIndex) throws SQLException {
    String value = getString(parameterIndex);
    return value == null ? null : new javax.sql.rowset.serial.SerialClob(value.toCharArray());
  }

  public Blob getBlob(int parameterIndex) throws SQLException {
    byte[] value = getBytes(parameterIndex);
    return value == null ? null : new javax.sql.rowset.serial.SerialBlob(value);
  }

  public URL getURL(int parameterIndex) throws SQLException {
    String value = getString(parameterIndex);
    try {
      return value == null ? null : new URL(value);
    } catch (java.net.MalformedURLException ex) {
      throw ExceptionMapper.toSQLException(ex);
    }
  }

  public Ref getRef(int parameterIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public Array getArray(int parameterIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public RowId getRowId(int parameterIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public NClob getNClob(int parameterIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public SQLXML getSQLXML(int parameterIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public Date getDate(String parameterName) throws SQLException {
    Timestamp ts = getTimestamp(parameterName);
    return ts == null ? null : new Date(ts.getTime());
  }

  public Time getTime(String parameterName) throws SQLException {
    Timestamp ts = getTimestamp(parameterName);
    return ts == null ? null : new Time(ts.getTime());
  }

  public Date getDate(String parameterName, Calendar cal) throws SQLException {
    return getDate(parameterName);
  }

  public Time getTime(String parameterName, Calendar cal) throws SQLException {
    return getTime(parameterName);
  }

  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
    return getTimestamp(parameterName);
  }

  public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
    return getObject(parameterName);
  }

  public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
    Object value = getObject(parameterName);
    if (value != null && !type.isInstance(value)) {
      throw ExceptionMapper.fromMessage(ExceptionFactory.format("Cannot convert the value to {0}.", type.getName()));
    }
    return type.cast(value);
  }

  public Reader getCharacterStream(String parameterName) throws SQLException {
    String value = getString(parameterName);
    return value == null ? null : new java.io.StringReader(value);
  }

  public Reader getNCharacterStream(String parameterName) throws SQLException {
    return getCharacterStream(parameterName);
  }

  public Clob getClob(String parameterName) throws SQLException {
    String value = getString(parameterName);
    return value == null ? null : new javax.sql.rowset.serial.SerialClob(value.toCharArray());
  }

  public Blob getBlob(String parameterName) throws SQLException {
    byte[] value = getBytes(parameterName);
    return value == null ? null : new javax.sql.rowset.serial.SerialBlob(value);
  }

  public URL getURL(String parameterName) throws SQLException {
    String value = getString(parameterName);
    try {
      return value == null ? null : new URL(value);
    } catch (java.net.MalformedURLException ex) {
      throw ExceptionMapper.toSQLException(ex);
    }
  }

  public Ref getRef(String parameterName) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public Array getArray(String parameterName) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public RowId getRowId(String parameterName) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public NClob getNClob(String parameterName) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public SQLXML getSQLXML(String parameterName) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  @Deprecated
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
    BigDecimal value = getBigDecimal(parameterIndex);
    return value == null ? null : value.setScale(scale, BigDecimal.ROUND_HALF_UP);
  }

  public void setNull(String parameterName, int sqlType) throws SQLException {
    setNamed(parameterName, null, sqlType);
  }

  public void setBoolean(String parameterName, boolean x) throws SQLException {
    setNamed(parameterName, Boolean.valueOf(x), Types.BOOLEAN);
  }

  public void setByte(String parameterName, byte x) throws SQLException {
    setNamed(parameterName, Byte.valueOf(x), Types.TINYINT);
  }

  public void setShort(String parameterName, short x) throws SQLException {
    setNamed(parameterName, Short.valueOf(x), Types.SMALLINT);
  }

  public void setInt(String parameterName, int x) throws SQLException {
    setNamed(parameterName, Integer.valueOf(x), Types.INTEGER);
  }

  public void setLong(String parameterName, long x) throws SQLException {
    setNamed(parameterName, Long.valueOf(x), Types.BIGINT);
  }

  public void setFloat(String parameterName, float x) throws SQLException {
    setNamed(parameterName, Float.valueOf(x), Types.REAL);
  }

  public void setDouble(String parameterName, double x) throws SQLException {
    setNamed(parameterName, Double.valueOf(x), Types.DOUBLE);
  }

  public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
    setNamed(parameterName, x, Types.DECIMAL);
  }

  public void setString(String parameterName, String x) throws SQLException {
    setNamed(parameterName, x, Types.VARCHAR);
  }

  public void setNString(String parameterName, String x) throws SQLException {
    setNamed(parameterName, x, Types.NVARCHAR);
  }

  public void setBytes(String parameterName, byte[] x) throws SQLException {
    setNamed(parameterName, x, Types.VARBINARY);
  }

  public void setDate(String parameterName, Date x) throws SQLException {
    setNamed(parameterName, x, Types.DATE);
  }

  public void setTime(String parameterName, Time x) throws SQLException {
    setNamed(parameterName, x, Types.TIME);
  }

  public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
    setNamed(parameterName, x, Types.TIMESTAMP);
  }

  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
    setNamed(parameterName, x, targetSqlType);
  }

  public void setURL(String parameterName, URL x) throws SQLException {
    setNamed(parameterName, x == null ? null : x.toString(), Types.VARCHAR);
  }

  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
    setNamed(parameterName, null, sqlType);
  }

  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
    setNamed(parameterName, x, targetSqlType);
  }

  public void setObject(String parameterName, Object x) throws SQLException {
    setNamed(parameterName, x, x == null ? Types.NULL : SqlTypes.fromValue(x));
  }

  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
    setDate(parameterName, x);
  }

  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
    setTime(parameterName, x);
  }

  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
    setTimestamp(parameterName, x);
  }

  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARBINARY);
  }

  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARBINARY);
  }

  public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARBINARY);
  }

  public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setCharacterStream(String parameterName, Reader x) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setBlob(String parameterName, Blob x) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARBINARY);
  }

  public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARBINARY);
  }

  public void setBlob(String parameterName, InputStream x) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARBINARY);
  }

  public void setClob(String parameterName, Clob x) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setClob(String parameterName, Reader x, long length) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setClob(String parameterName, Reader x) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setNClob(String parameterName, NClob x) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setNClob(String parameterName, Reader x, long length) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  public void setNClob(String parameterName, Reader x) throws SQLException {
    setNamed(parameterName, readValue(x), Types.VARCHAR);
  }

  private static Object readValue(Object source) throws SQLException {
    try {
      if (source == null) {
        return null;
      } else if (source instanceof Blob) {
        Blob blob = (Blob) source;
        return blob.getBytes(1, (int) blob.length());
      } else if (source instanceof Clob) {
        Clob clob = (Clob) source;
        return clob.getSubString(1, (int) clob.length());
      } else if (source instanceof Reader) {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8192];
        int n;
        while ((n = ((Reader) source).read(buffer)) > 0) {
          sb.append(buffer, 0, n);
        }
        return sb.toString();
      } else {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = ((InputStream) source).read(buffer)) > 0) {
          out.write(buffer, 0, n);
        }
        return out.toByteArray();
      }
    } catch (java.io.IOException ex) {
      throw ExceptionMapper.toSQLException(ex);
    }
  }

  public void setRowId(String parameterName, RowId x) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }

  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }
}
