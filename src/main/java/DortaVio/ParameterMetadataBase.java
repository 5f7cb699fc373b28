package DortaVio;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public abstract class ParameterMetadataBase
{

	ColumnSet parameterSource = null;
	private int parameterCount;
	/** the registered types */
	private int[] parameterTypes;
	
	/**
	 * parameterSource must not be null. The count is taken once here and later changes only
	 * through setParameterCount.
	 */
	public ParameterMetadataBase(ColumnSet parameterSource)
	{
		this.parameterSource = parameterSource;
		this.parameterCount = parameterSource.size();
		// Registered types start as 0, which getRegisteredType reports as VARCHAR.
		this.parameterTypes = new int[parameterCount];
	}

	public String getParameterClassName(int param) throws SQLException
	{
		checkIndex(param);
		return SqlTypeMapper.getClassName(getParameterType(param));
	}

	public int getParameterCount() throws SQLException
	{
		return this.parameterCount;
	}

	public int getParameterMode(int param) throws SQLException
	{
		checkIndex(param);
		try
		{
			// Positions are one-based here and zero-based in the parameter source, hence param -
			// 1.
			int result = this.parameterSource.getMode(param - 1);
			
			// Mode 4 maps to OUT and 2 to INOUT; every other value, including unknown ones, is
			// reported as IN.
			if(result == 4) return ParameterMetaData.parameterModeOut;
			if(result != 2) return ParameterMetaData.parameterModeIn;
			return ParameterMetaData.parameterModeInOut;
		} 
		catch(SqlException ex)
		{
			ExceptionMapper.wrap(ex);
			return ParameterMetaData.parameterModeIn;
		}
	}

	public String getParameterName(int param) throws SQLException
	{
		checkIndex(param);
		try
		{
			return this.parameterSource.getName(param - 1);
		} 
		catch(Exception ex)
		{
			throw ExceptionMapper.wrap(ex);
		}
	}

	public int getParameterType(int param) throws SQLException
	{
		checkIndex(param);
		try
		{
			return this.parameterSource.getType(param - 1);
		} 
		catch(SqlException ex)
		{
			throw ExceptionMapper.wrap(ex);
		}
	}

	public String getParameterTypeName(int param) throws SQLException
	{
		checkIndex(param);
		// getParameterType checks the index again and wraps lookup failures itself, so only the
		// name lookup is guarded here.
		int type = getParameterType(param);
		try
		{
			return SqlTypes.getTypeName(type);
		} 
		catch(SqlException ex)
		{
			throw ExceptionMapper.wrap(ex);
		}
	}

	public int getPrecision(int param) throws SQLException
	{
		checkIndex(param);
		try
		{
			return this.parameterSource.getPrecision(param - 1);
		} 
		catch(SqlException ex)
		{
			throw ExceptionMapper.wrap(ex);
		}
	}

	public int getScale(int param) throws SQLException
	{
		checkIndex(param);
		try
		{
			return this.parameterSource.getScale(param - 1);
		} 
		catch(SqlException ex)
		{
			throw ExceptionMapper.wrap(ex);
		}
	}

	public int isNullable(int param) throws SQLException
	{
		checkIndex(param);
		try
		{
			return this.parameterSource.isNullable(param - 1) ? ParameterMetaData.parameterNullable
					: ParameterMetaData.parameterNoNulls;
		} 
		catch(SqlException ex)
		{
			throw ExceptionMapper.wrap(ex);
		}
	}

	public boolean isSigned(int param) throws SQLException
	{
		// Reported false for every parameter, whatever its type.
		return false;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return null;
	}

	/**
	 * Reads the IsArray property of the parameter as a boolean, false by default.
	 */
	public boolean isArray(int param) throws SQLException
	{
		checkIndex(param);

		try
		{
			return StringUtils.toBoolean(
					this.parameterSource.getProperty(param - 1, "IsArray"),
					false);
		} 
		catch(SqlException ex)
		{
			throw ExceptionMapper.wrap(ex);
		}
	}

	// /////////////////////////////////////////////////////////////////////
	// Internal ParameterMetaData Methods //
	// /////////////////////////////////////////////////////////////////////

	/**
	 * This internal method updates the number of parameters in this meta data interface.
	 * 
	 * @param count
	 *            The new parameter count.
	 * @throws SQLException
	 *             if the count is out of range
	 */
	void setParameterCount(int count) throws SQLException
	{
		// A count of 0 is allowed, and the count can never exceed the size of the parameter
		// source. Replacing the array discards every type registered earlier.
		if(count >= 0 && count <= this.parameterSource.size())
		{
			this.parameterCount = count;
			this.parameterTypes = new int[count];
		} else
		{
			throw ExceptionMapper.create(ExceptionFactory
					.format("Procedure may have at most {0} parameters.",
							this.parameterSource.size()));
		}
	}

	/**
	 * This internal method returns the value of the registered type for the specified parameter position.
	 * 
	 * @param pos
	 *            The parameter marker position, counting from one.
	 * @return The registered type ID.
	 * @throws SQLException
	 *             if the position is out of range
	 */
	int getRegisteredType(int pos) throws SQLException
	{
		checkIndex(pos);

		// 0 means no type registered and reads back as VARCHAR. Registering Types.NULL, whose
		// value is 0, reads back as VARCHAR as well.
		if(this.parameterTypes[pos - 1] == 0)
		{
			return java.sql.Types.VARCHAR;
		} else
		{
			return this.parameterTypes[pos - 1];
		}
	}

	/**
	 * This internal method stores the value of the registered type for the specified parameter position.
	 * 
	 * @param pos
	 *            The parameter marker position, counting from one.
	 * @param type
	 *            The registered type ID.
	 * @throws SQLException
	 *             if the position is out of range
	 */
	void setRegisteredType(int pos, int type) throws SQLException
	{
		checkIndex(pos);

		this.parameterTypes[pos - 1] = type;
	}

	/**
	 * This utility method checks the validity of the index into the parameter list.
	 * 
	 * @param index
	 *            The parameter marker position, counting from one.
	 * @throws SQLException
	 *             if the index is out of range
	 */
	void checkIndex(int index) throws SQLException
	{
		// The upper bound follows the current count, so it changes with setParameterCount.
		int parameterCount = this.getParameterCount();

		if(index < 0 || index > parameterCount)
		{
			throw ExceptionMapper.create(ExceptionFactory
					.format("Index [{0}] in the parameter metadata is out of range.",
							index));
		}
	}

}
