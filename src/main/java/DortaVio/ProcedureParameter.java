package DortaVio;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * A parameter of a stored procedure: its position, kind (as JDBC COLUMN_TYPE: 1 in, 2 in/out,
 * 4 out, 5 return value), type with size, precision and scale, nullability, whether it is
 * required, and its attributes as name/value pairs.
 */
public class ProcedureParameter {
	private final int ordinal;
	private final String id;
	private final String catalog;
	private final String schema;
	private final String procedureName;
	private final String name;
	private final int kind;
	private final int dataType;
	private final int length;
	private final int precision;
	private final int scale;
	private final boolean nullable;
	private final boolean required;
	private final String typeName;
	private final String description;
	private final List attributes;
	private String defaultValue;

	public ProcedureParameter(int ordinal, String id, String catalog, String schema, String procedureName,
			String name, int kind, int dataType, int length, int precision, int scale, boolean nullable,
			boolean required, String typeName, String description, List attributes) {
		this.ordinal = ordinal;
		this.id = id;
		this.catalog = catalog;
		this.schema = schema;
		this.procedureName = procedureName;
		this.name = name;
		this.kind = kind;
		this.dataType = dataType;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.required = required;
		this.typeName = typeName;
		this.description = description;
		this.attributes = attributes == null ? new ArrayList() : attributes;
	}

	/** The same parameter under other names and with another type. */
	public static ProcedureParameter withNames(ProcedureParameter source, int position, int kind, String catalog,
			String schema, String procedureName, String name, int dataType, String typeName, int length,
			int precision, int scale, int nullable, String defaultValue, String description, boolean required) {
		ProcedureParameter copy = new ProcedureParameter(position, source.id, catalog, schema, procedureName, name,
				kind, dataType, length, precision, scale, nullable != DatabaseMetaData.procedureNoNulls, required,
				typeName, description, new ArrayList(source.attributes));
		copy.defaultValue = defaultValue;
		return copy;
	}

	public int getOrdinal() {
		return this.ordinal;
	}

	public int getPosition() {
		return this.ordinal;
	}

	public String getId() {
		return this.id;
	}

	public String getCatalog() {
		return this.catalog;
	}

	public String getCatalogName() {
		return this.catalog;
	}

	public String getSchema() {
		return this.schema;
	}

	public String getSchemaName() {
		return this.schema;
	}

	public String getProcedureName() {
		return this.procedureName;
	}

	public String getRoutineName() {
		return this.procedureName;
	}

	public String getName() {
		return this.name;
	}

	public String getColumnName() {
		return this.name;
	}

	public String getParameterName() {
		return this.name;
	}

	public String getParamName() {
		return this.name;
	}

	/** The kind, as JDBC COLUMN_TYPE (DatabaseMetaData.procedureColumnIn...). */
	public int getColumnType() {
		return this.kind;
	}

	public int getDirection() {
		return this.kind;
	}

	public int getMode() {
		return this.kind;
	}

	public int getParamType() {
		return this.kind;
	}

	public int getDataType() {
		return this.dataType;
	}

	public int getSqlType() {
		return this.dataType;
	}

	/** The type name the parameter was given, or the JDBC name of its type. */
	public String getTypeName() {
		if (!StringUtils.isNullOrEmpty(this.typeName)) {
			return this.typeName;
		}
		String name = SqlTypes.nameOf(this.dataType);
		return name == null ? "VARCHAR" : name;
	}

	public String getDataTypeName() {
		return getTypeName();
	}

	public int getLength() {
		return this.length;
	}

	public int getColumnSize() {
		return this.length;
	}

	public int getPrecision() {
		return this.precision;
	}

	public int getNumericPrecision() {
		return this.precision;
	}

	public int getScale() {
		return this.scale;
	}

	public int getNumericScale() {
		return this.scale;
	}

	public boolean isNullable() {
		return this.nullable;
	}

	/** The JDBC nullability (DatabaseMetaData.procedureNullable or procedureNoNulls). */
	public int getNullable() {
		return this.nullable ? DatabaseMetaData.procedureNullable : DatabaseMetaData.procedureNoNulls;
	}

	public boolean isRequired() {
		return this.required;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public String getDescription() {
		return this.description;
	}

	/** The value of an attribute, matched without case, or null. */
	public String getAttribute(String name) {
		for (int i = 0; i + 1 < this.attributes.size(); i += 2) {
			Object key = this.attributes.get(i);
			if (key != null && key.toString().equalsIgnoreCase(name)) {
				Object value = this.attributes.get(i + 1);
				return value == null ? null : value.toString();
			}
		}
		return null;
	}
}
