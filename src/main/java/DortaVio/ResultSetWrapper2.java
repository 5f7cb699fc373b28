package DortaVio;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * DataReader over a JDBC result set.
 * 
 *
 */
public class ResultSetWrapper2 implements ResultSetWrapper
{

	private ResultSet resultSet = null;
	private int rowCount = -1;
	private int currentRow = -1;
	private boolean scrollable = true;
	private ColumnInfo2[] columns = null;
	private Statement statement;
	private AbstractDbAccess converter;
	private ValueConverter typeConverter;
	private int[] ignoredTypes;
	private ColumnMetaOptions columnInfo;
	private WarningListener listener;

	public ResultSetWrapper2(Statement statement, ResultSet resultSet, int rows, AbstractDbAccess converter) throws Exception
	{
		this(statement, resultSet, null, rows, converter);
	}

	public ResultSetWrapper2(Statement statement, ResultSet resultSet, ColumnMetaOptions aci, int rows, AbstractDbAccess converter) throws Exception
	{
		this.resultSet = resultSet;
		this.rowCount = rows;
		this.currentRow = -1;
		this.converter = converter;
		this.ignoredTypes = null;
		this.columnInfo = aci;
		this.columns = null;
		this.statement = statement;

		if (this.converter != null)
		{
			if (this.converter.connectionSettings instanceof ConnectionProperties)
			{
				typeConverter = ((ConnectionProperties)this.converter.connectionSettings).getValueConverter();
			}
			else typeConverter = ValueConverter.DEFAULT;
			
			String ignoreTypeErrors = this.converter.connectionSettings.getProperty("ignoretypeerrors");

			if (!StringUtils.isEmpty(ignoreTypeErrors))
			{
				String[] parts = StringUtils.split(ignoreTypeErrors, ',');
				this.ignoredTypes = new int[parts.length];

				for (int x = 0; x < parts.length; x ++)
				{
					String part = parts[x];

					if (part.equals("*"))
					{
						this.ignoredTypes = new int[0];
						return;
					}

					this.ignoredTypes[x] = SqlTypeMapper.parseType(part);
				}
			}
		}
		else
		{
			typeConverter = ValueConverter.DEFAULT;
		}
	}

	public void setScrollable(boolean value)
	{
		this.scrollable = value;
	}

	@Override
	public boolean isAfterLast() throws Exception
	{
		return this.resultSet == null || this.resultSet.isAfterLast();
	}

	@Override
	public boolean seekTo(int row) throws Exception
	{
		return absolute(row);
	}

	@Override
	public Object getValue(int index, int type) throws Exception
	{
		return getValueWithType (index, type);
	}

	@Override
	public void addListener(WarningListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean previous() throws Exception
	{
		try
		{
			boolean result = false;

			if ((this.resultSet != null))
			{
				result = this.resultSet.previous();
				if (result) this.currentRow --;
			}

			return result;
		}
		catch (Exception ex)
		{
			throw new SqlException("RealDbSingleResultSet", ByteIoException.messageOf (ex));
		}
	}

	@Override
	public boolean next() throws Exception
	{
		try
		{
			boolean result = false;

			if ((this.resultSet != null))
			{
				result = this.resultSet.next();

				if (result) this.currentRow++;
			}

			return result;
		}
		catch (Exception ex)
		{
			throw new SqlException("RealDbSingleResultSet", ByteIoException.messageOf (ex), ex);
		}
	}

	@Override
	public boolean absolute (int row) throws Exception
	{
		try
		{
			boolean result = false;

			if ((this.resultSet != null))
			{
				result = this.resultSet.absolute(row);
				if (result) this.currentRow = row;
			}

			return result;
		}
		catch (Exception ex)
		{
			throw new SqlException("RealDbSingleResultSet", ByteIoException.messageOf (ex), ex);
		}
	}

	@Override
	public void close() throws Exception
	{
		try
		{
			if (this.resultSet != null)
			{
				this.resultSet.close();
			}
		}
		finally
		{
			this.resultSet = null;
		}
		
		try
		{
			if (this.statement != null) this.statement.close();
		}
		catch (Exception ex) {}
		
		this.statement = null;
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception
	{
		if (this.columns == null)
		{
			List<? extends ColumnInfo2> cols;

			if (this.resultSet == null)
			{
				cols = new ArrayList<ColumnDefinition2>();
			}
			else if (this.converter == null)
			{
				cols = buildColumns (this.resultSet, this.columnInfo);
			}
			else 
			{
				cols = this.converter.buildColumnMeta (this.resultSet, this.columnInfo instanceof JoinVisitable ? (JoinVisitable) this.columnInfo : null);
			}

			this.columns = cols.toArray(new ColumnInfo2[cols.size()]);
		}

		return this.columns;
	}

	@Override
	public Object getObject(int index) throws Exception
	{
		return getValue (index);
	}

	@Override
	public Object getObject(int index, int type) throws Exception
	{
		return getValueWithType (index, type);
	}

	@Override
	public int getColumnCount()
	{
		int result = 0;

		try
		{
			result = this.getColumns().length;
		}
		catch (Exception ex)
		{
		}

		return result;
	}

	@Override
	public int getRowCount() throws Exception
	{
		return rowCount;
	}

	@Override
	public void setContext (ConnectionAware ban)
	{
		return;
	}

	public Object getValue (int idx) throws Exception
	{
		return this.convertValue (idx, -99, 0);
	}

	private Object getValueWithType (int idx, int type) throws Exception
	{
		int scale = 0;
		
		ColumnInfo[] cols = this.getColumns ();

		if (idx > -1 && cols != null && idx < cols.length) 
		{
			switch (type) 
			{
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.FLOAT:
				case Types.DOUBLE:
					scale = cols[idx].getScale ();
					break;
				default:
					break;
			}
		}

		return this.convertValue (idx, type, scale);
	}

	private Object convertValue (int idx, int type, int scale) throws Exception
	{
		Object value = this.fetchValue(idx, type);

		if (value instanceof Date)
		{
			LobValue lob = new LobValue ((Date)value);
			if (value instanceof java.sql.Date) lob.setKind(1);
			else if (value instanceof Time) lob.setKind(2);
			value = lob;
		}

		try
		{
			if (type == Types.VARCHAR)
			{
				return typeConverter.format (value);
			}
			else if (type == Types.BINARY || type == Types.LONGVARBINARY || type == Types.VARBINARY)
			{
				// Return as-is
				return value;
			}
			else if (type == -99)
			{
				// Return as-is
				return value;
			}
			else if ((type == Types.DATE ||
			type == Types.TIME ||
			type == Types.TIMESTAMP) && value instanceof LobValue)
			{
				return value;
			}
			else if (type == SqlTypes.UUID)
			{
				ColumnInfo[] cols = this.getColumns ();

				if (cols != null && idx < cols.length)
				{
					return toUuid(value);
				}
				
				return value;
			}
			else if (value instanceof Clob ||
			value instanceof InputStream ||
			value instanceof Blob || 
			value instanceof Reader || 
			value instanceof NClob )
			{
				// Return as-is
				return value;
			}
			else
			{
				String formattedValue = ValueConverter.DEFAULT.format(value);
				return ValueConverter.DEFAULT.parse (formattedValue, type, scale);
			}
		}
		catch (Exception ex)
		{
			if (this.isIgnoredType(type))
			{
				if (this.converter.connectionSettings != null)
				{
					LogWriter logger = this.converter.connectionSettings.getLogWriter();
					if (logger != null)
					{
						logger.log (0, "", ByteIoException.messageOf (ex));
					}
				}

				return null;
			}
			else throw ex;
		}
	}

	private Object fetchValue (int idx, int type) throws Exception
	{
		try
		{
			Object value = null;

			if (this.converter == null)
			{
				if (type == Types.LONGVARBINARY)
				{
					value = this.resultSet.getBinaryStream(idx + 1);
				}
				else if (type == Types.CLOB || type == Types.LONGVARCHAR)
				{
					value = this.resultSet.getClob(idx + 1);
				}
				else if (type == Types.NCLOB || type == Types.LONGNVARCHAR)
				{
					value = this.resultSet.getNClob(idx+1);
				}
				else if (type == Types.DATE)
				{
					value = this.resultSet.getDate(idx + 1);
				}
				else if (type == Types.TIME)
				{
					value = this.resultSet.getTime(idx + 1);
				}
				else if (type == Types.TIMESTAMP)
				{
					value = this.resultSet.getTimestamp(idx + 1);
				}
				else value = this.resultSet.getObject(idx + 1);
			}
			else
			{
				value = this.converter.getResultValue(this.resultSet, idx, type);
			}

			String tmp = value instanceof String ? (String)value : null;

			if(tmp != null && tmp.equals("__0_false__"))
			{
				return Boolean.FALSE;
			}

			if(tmp != null && tmp.equals("__1_true__"))
			{
				return Boolean.TRUE;
			}

			return value;
		}
		catch (Exception ex)
		{
			throw new SqlException("RealDbSingleResultSet", ByteIoException.messageOf (ex), ex);
		}
	}

	private boolean isIgnoredType (int type)
	{
		if (this.ignoredTypes == null) return false;

		if (this.ignoredTypes.length == 0) return true;

		for (int t : this.ignoredTypes)
		{
			if (t == type) return true;
		}

		return false;
	}

	private static List<ColumnDefinition2> buildColumns (ResultSet resultSet, ColumnMetaOptions columnInfo) throws Exception
	{
		ResultSetMetaData metaData = resultSet.getMetaData ();
		int columnCount = resultSet.getMetaData().getColumnCount();
		List<ColumnDefinition2> columns = new ArrayList<ColumnDefinition2>();

		for (int columnIndex = 0; columnIndex < columnCount; columnIndex++)
		{
			int pos = columnIndex + 1;
			String catalogName = null;
			String schemaName = null;
			String tableName = null;
			String tableAlias = null;
			String columnName = null;
			String columnAlias = null;
			boolean autoIncrement = false;
			boolean nullable = false;
			boolean readOnly = false;
			int size = 0;
			int precision = 0;
			int scale = 0;
			int dataType = 0;
			String dataTypeName = null;

			try
			{
				catalogName = metaData.getCatalogName (pos);
			}
			catch (Throwable thr) {}

			schemaName = metaData.getSchemaName (pos);

     	tableName = null;
			if (columnInfo != null && columnInfo.getColumns () != null && columnInfo.getColumns ().size () == columnCount)
      {
      	TableName tn = AbstractDbAccess.findTableName (columnInfo, columnIndex);
      	if (tn != null) tableName = tn.getName ();
      }
			if (tableName == null) tableName = metaData.getTableName (pos) == null ? "" : metaData.getTableName (pos);

			tableAlias = tableName;
			columnName = metaData.getColumnLabel (pos);
			columnAlias = columnName;
			dataType = metaData.getColumnType(pos);
			dataTypeName = metaData.getColumnTypeName (pos);
			nullable = metaData.isNullable(pos) != ResultSetMetaData.columnNoNulls;
			readOnly = metaData.isReadOnly(pos);
			autoIncrement = metaData.isAutoIncrement(pos);
			size = metaData.getColumnDisplaySize (pos);
			precision = metaData.getPrecision (pos);
			scale = metaData.getScale (pos);

			List<String> fullDataTypeName = new ArrayList<String>();
			
			fullDataTypeName.add("SystemDataType");
			fullDataTypeName.add(dataTypeName);

			ColumnDefinition2 column = new ColumnDefinition2(
					columnIndex,
					catalogName,
					schemaName,
					tableName, 
					tableAlias, 
					columnName, 
					columnAlias, 
					dataType,
					0,
					size,
					precision, 
					scale, 
					false, 
					false, 
					false, 
					nullable, 
					readOnly, 
					false,
					autoIncrement,
					null,
					null,
					fullDataTypeName
					);
			
			columns.add(column);
		}

		return columns;
	}

	private UUID toUuid (Object value)
	{
		if (value == null) return null;
		
		if (value instanceof byte[] && ((byte[])value).length == 16 )
		{
			byte[] uuidIte = (byte[])value;
			
					
			long l0 = ((0xFF00000000000000L & ((long)uuidIte[0] << 56)) | 
					(0x00FF000000000000L & ((long)uuidIte[1] << 48)) | 
			(0x0000FF0000000000L & ((long)uuidIte[2] << 40)) | 
      (0x000000FF00000000L & ((long)uuidIte[3] << 32)) | 
      (0x00000000FF000000L & ((long)uuidIte[4] << 24)) | 
      (0x0000000000FF0000L & ((long)uuidIte[5] << 16)) | 
      (0x000000000000FF00L & ((long)uuidIte[6] << 8)) | 
      (0x00000000000000FFL & (uuidIte[7]))
			);
			
			long l1 = ((0xFF00000000000000L & ((long)uuidIte[8] << 56)) | 
					(0x00FF000000000000L & ((long)uuidIte[9] << 48)) | 
		  (0x0000FF0000000000L & ((long)uuidIte[10] << 40)) | 
		  (0x000000FF00000000L & ((long)uuidIte[11] << 32)) | 
		  (0x00000000FF000000L & ((long)uuidIte[12] << 24)) | 
		  (0x0000000000FF0000L & ((long)uuidIte[13] << 16)) | 
		  (0x000000000000FF00L & ((long)uuidIte[14] << 8)) | 
		  (0x00000000000000FFL & ((uuidIte[15])))
		  );
			
			UUID uuid = new UUID(l0, l1);
			
			return uuid;
		}
		else if (value instanceof String)
		{
			return UUID.fromString((String)value);
		}
		else return null;
	}
}
