package DortaVio;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * The driver's java.sql.ParameterMetaData of a prepared statement: the parameters as they were bound,
 * typed by the columns they are compared with when the locator knows them.
 */
public abstract class PreparedParameterMetadataBase {

	protected final List<ColumnDefinition> parameters;

	protected final ColumnLocator locator;

	public PreparedParameterMetadataBase(List<ColumnDefinition> parameters, ColumnLocator locator) throws SQLException {
		this.parameters = parameters;
		this.locator = locator;
	}

	public int getParameterCount() throws SQLException {
		return parameters.size();
	}

	public int isNullable(int param) throws SQLException {
		check(param);
		return ParameterMetaData.parameterNullableUnknown;
	}

	public boolean isSigned(int param) throws SQLException {
		switch (getParameterType(param)) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return true;
		default:
			return false;
		}
	}

	public int getPrecision(int param) throws SQLException {
		return check(param).precision;
	}

	public int getScale(int param) throws SQLException {
		ColumnInfo column = boundColumn(param);
		return column != null ? column.getScale() : check(param).scale;
	}

	public int getParameterType(int param) throws SQLException {
		ColumnInfo column = boundColumn(param);
		return column != null ? column.getDataType() : check(param).dataType;
	}

	public String getParameterTypeName(int param) throws SQLException {
		String name = SqlTypes.nameOf(getParameterType(param));
		return name != null ? name : check(param).typeName;
	}

	public String getParameterClassName(int param) throws SQLException {
		return SqlTypeMapper.getClassName(getParameterType(param));
	}

	public int getParameterMode(int param) throws SQLException {
		check(param);
		return ParameterMetaData.parameterModeIn;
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

	/** The column the parameter of a position is bound to, when the locator knows it. */
	private ColumnInfo boundColumn(int param) throws SQLException {
		ColumnDefinition definition = check(param);
		if (locator == null || definition.columnName == null || !locator.hasColumn(definition.columnName)) {
			return null;
		}
		return locator.getColumn(definition.columnName);
	}

	private ColumnDefinition check(int param) throws SQLException {
		if (param < 1 || param > parameters.size()) {
			throw ExceptionMapper.fromMessage(ExceptionFactory.format("Invalid parameter index: {0}.", Integer.valueOf(param)));
		}
		return parameters.get(param - 1);
	}
}
