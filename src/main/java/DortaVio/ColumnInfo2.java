package DortaVio;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A column as the engine describes it: where it comes from (catalog, schema, table, alias), its
 * name and label, its JDBC type with size, precision and scale, its flags (key, nullable, read-only,
 * auto-increment...) and its extra attributes, kept as name/value pairs ("SystemDataType", "VARCHAR",
 * "IsPseudoColumn", "true"...).
 */
public class ColumnInfo2 extends ColumnInfo {
	private int ordinal;
	private String catalog;
	private String schema;
	private String table;
	private String tableAlias;
	private int sqlType;
	private int columnSize;
	private int precision;
	private int scale;
	private boolean generated;
	private boolean searchable;
	private boolean hidden;
	private boolean nullable;
	private boolean readOnly;
	private boolean key;
	private boolean autoIncrement;
	private boolean unique;
	private boolean indexed;
	private String defaultValue;
	private String references;
	private String typeName;
	private List<String> attributes;

	/**
	 * A column of a table.
	 */
	public ColumnInfo2(int ordinal, String catalog, String schema, String table, String name, int dataType, int subType,
			int columnSize, int precision, int scale, boolean generated, boolean searchable, boolean hidden,
			boolean nullable, boolean readOnly, boolean key, boolean autoIncrement, String description,
			String defaultValue, List<String> attributes) {
		this(ordinal, catalog, schema, table, table, name, name, dataType, subType, columnSize, precision, scale,
				generated, searchable, hidden, nullable, readOnly, key, autoIncrement, description, defaultValue,
				attributes);
	}

	/**
	 * A column of a table seen through an alias, with its own label.
	 */
	public ColumnInfo2(int ordinal, String catalog, String schema, String table, String tableAlias, String name,
			String label, int dataType, int columnSize, int precision, int scale, boolean generated,
			boolean searchable, boolean hidden, boolean nullable, boolean readOnly, boolean key,
			boolean autoIncrement, String description, String defaultValue, List<String> attributes) {
		this(ordinal, catalog, schema, table, tableAlias, name, label, dataType, 0, columnSize, precision, scale,
				generated, searchable, hidden, nullable, readOnly, key, autoIncrement, description, defaultValue,
				attributes);
	}

	/**
	 * The full description of a column.
	 */
	public ColumnInfo2(int ordinal, String catalog, String schema, String table, String tableAlias, String name,
			String label, int dataType, int subType, int columnSize, int precision, int scale, boolean generated,
			boolean searchable, boolean hidden, boolean nullable, boolean readOnly, boolean key,
			boolean autoIncrement, String description, String defaultValue, List<String> attributes) {
		this.ordinal = ordinal;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.tableAlias = tableAlias;
		this.name = name;
		this.alias = label;
		this.sqlType = dataType;
		this.columnSize = columnSize;
		this.precision = precision;
		this.scale = scale;
		this.generated = generated;
		this.searchable = searchable;
		this.hidden = hidden;
		this.nullable = nullable;
		this.readOnly = readOnly;
		this.key = key;
		this.autoIncrement = autoIncrement;
		this.description = description;
		this.defaultValue = defaultValue;
		this.attributes = attributes == null ? new ArrayList<String>() : new ArrayList<String>(attributes);
		this.unique = key;
		this.indexed = key;
	}

	/**
	 * A column of a table whose name is also its label, as a source of rows reports it.
	 */
	public ColumnInfo2(int ordinal, String table, String tableAlias, String name, String label, int dataType,
			int columnSize) {
		this(ordinal, "", "", table, tableAlias, name, label, dataType, 0, columnSize, columnSize, 0, false, true,
				false, true, false, false, false, null, null, null);
	}

	/**
	 * A copy of a column at another position.
	 */
	public ColumnInfo2(int ordinal, ColumnInfo2 source) {
		this(source);
		this.ordinal = ordinal;
	}

	/**
	 * A copy of a column.
	 */
	protected ColumnInfo2(ColumnInfo2 source) {
		this.ordinal = source.ordinal;
		this.catalog = source.catalog;
		this.schema = source.schema;
		this.table = source.table;
		this.tableAlias = source.tableAlias;
		this.name = source.name;
		this.alias = source.alias;
		this.sqlType = source.sqlType;
		this.columnSize = source.columnSize;
		this.precision = source.precision;
		this.scale = source.scale;
		this.generated = source.generated;
		this.searchable = source.searchable;
		this.hidden = source.hidden;
		this.nullable = source.nullable;
		this.readOnly = source.readOnly;
		this.key = source.key;
		this.autoIncrement = source.autoIncrement;
		this.unique = source.unique;
		this.indexed = source.indexed;
		this.description = source.description;
		this.defaultValue = source.defaultValue;
		this.references = source.references;
		this.typeName = source.typeName;
		this.attributes = new ArrayList<String>(source.attributes);
	}

	/**
	 * Copies a column with new names, type and flags; its attributes are kept.
	 */
	public static ColumnInfo2 copyWith(ColumnInfo2 source, int ordinal, String catalog, String schema, String table,
			String tableAlias, String name, String label, int dataType, int columnSize, int precision, int scale,
			int nullable, boolean autoIncrement, boolean unique, boolean hidden, boolean readOnly, boolean indexed,
			boolean key, boolean generated, String description, String references) {
		ColumnInfo2 copy = new ColumnInfo2(source);
		copy.ordinal = ordinal;
		copy.catalog = catalog;
		copy.schema = schema;
		copy.table = table;
		copy.tableAlias = tableAlias;
		copy.name = name;
		copy.alias = label;
		copy.sqlType = dataType;
		copy.columnSize = columnSize;
		copy.precision = precision;
		copy.scale = scale;
		copy.nullable = nullable != DatabaseMetaData.columnNoNulls;
		copy.autoIncrement = autoIncrement;
		copy.unique = unique;
		copy.hidden = hidden;
		copy.readOnly = readOnly;
		copy.indexed = indexed;
		copy.key = key;
		copy.generated = generated;
		copy.description = description;
		copy.references = references;
		return copy;
	}

	/**
	 * Copies a column in the shape of a JDBC getColumns row (owner, type name, radix, remarks...).
	 */
	public static ColumnInfo2 copyWith(ColumnInfo2 source, String catalog, String schema, String table, String owner,
			String typeName, String name, int ordinal, int dataType, int subType, int columnSize, int bufferLength,
			int decimalDigits, int radix, int nullable, String remarks, String columnDefault, int sqlDataType,
			boolean primaryKey, boolean autoIncrement, int charOctetLength, String isNullable) {
		ColumnInfo2 copy = new ColumnInfo2(source);
		copy.catalog = catalog;
		copy.schema = schema;
		copy.table = table;
		copy.tableAlias = owner;
		copy.typeName = typeName;
		copy.name = name;
		copy.alias = name;
		copy.ordinal = ordinal;
		copy.sqlType = dataType;
		copy.columnSize = columnSize;
		copy.precision = ColumnPrecision.fromSize(dataType, columnSize);
		copy.scale = decimalDigits;
		copy.nullable = nullable != DatabaseMetaData.columnNoNulls || "YES".equalsIgnoreCase(isNullable);
		copy.description = remarks;
		copy.defaultValue = columnDefault;
		copy.key = primaryKey;
		copy.autoIncrement = autoIncrement;
		return copy;
	}

	/**
	 * Copies a column in the shape of an ODBC column description (label, type name, nullability,
	 * radix, and the writable, searchable, signed, currency and fixed-length flags).
	 */
	public static ColumnInfo2 copyWith(ColumnInfo2 source, String catalog, String schema, String table,
			String name, int ordinal, String label, String baseName, int dataType, String defaultValue,
			int columnSize, int nullability, int decimalDigits, int radix, String description, boolean writable,
			boolean searchable, boolean autoIncrement, boolean primaryKey, boolean signed, boolean currency,
			boolean fixedLength) {
		ColumnInfo2 copy = new ColumnInfo2(source);
		copy.catalog = catalog;
		copy.schema = schema;
		copy.table = table;
		copy.tableAlias = table;
		copy.name = name;
		copy.ordinal = ordinal;
		copy.alias = label;
		copy.sqlType = dataType;
		copy.defaultValue = defaultValue;
		copy.columnSize = columnSize;
		copy.nullable = nullability != DatabaseMetaData.columnNoNulls;
		copy.scale = decimalDigits;
		copy.description = description;
		copy.readOnly = !writable;
		copy.searchable = searchable;
		copy.autoIncrement = autoIncrement;
		copy.key = primaryKey;
		return copy;
	}

	/**
	 * Copies a column in the shape a wire protocol describes it (charset, length, flags, decimals...).
	 */
	public static ColumnInfo2 copyOf(ColumnInfo2 source, int ordinal, String catalog, String schema, String table,
			String tableAlias, String name, String label, int charset, int length, int type, int flags, int decimals,
			String defaultValue, String typeName, int precision, int scale, int displaySize, String javaClassName,
			boolean nullable, boolean autoIncrement, boolean readOnly) {
		ColumnInfo2 copy = new ColumnInfo2(source);
		copy.ordinal = ordinal;
		copy.catalog = catalog;
		copy.schema = schema;
		copy.table = table;
		copy.tableAlias = tableAlias;
		copy.name = name;
		copy.alias = label;
		copy.columnSize = length;
		copy.sqlType = type;
		copy.scale = scale;
		copy.precision = precision;
		copy.defaultValue = defaultValue;
		copy.typeName = typeName;
		copy.nullable = nullable;
		copy.autoIncrement = autoIncrement;
		copy.readOnly = readOnly;
		copy.key = (flags & FLAG_PRIMARY_KEY) != 0;
		copy.unique = (flags & FLAG_UNIQUE_KEY) != 0;
		return copy;
	}

	/** Column flag: the column can not be null. */
	public static final int FLAG_NOT_NULL = 1;
	/** Column flag: the column is (part of) the primary key. */
	public static final int FLAG_PRIMARY_KEY = 2;
	/** Column flag: the column is unique. */
	public static final int FLAG_UNIQUE_KEY = 4;
	/** Column flag: the column holds binary data. */
	public static final int FLAG_BINARY = 128;
	/** Column flag: the column is filled automatically. */
	public static final int FLAG_AUTO_INCREMENT = 512;

	// positions and names

	public int getOrdinal() {
		return this.ordinal;
	}

	public int getOrdinalPosition() {
		return this.ordinal;
	}

	public int getPosition() {
		return this.ordinal;
	}

	@Override
	public String getCatalog() {
		return this.catalog;
	}

	public String getCatalogName() {
		return this.catalog;
	}

	public String getQualifier() {
		return this.catalog;
	}

	public String getTableCatalog() {
		return this.catalog;
	}

	@Override
	public String getSchema() {
		return this.schema;
	}

	public String getSchemaName() {
		return this.schema;
	}

	public String getOwnerName() {
		return this.schema;
	}

	public String getTableSchema() {
		return this.schema;
	}

	@Override
	public String getTable() {
		return this.table;
	}

	public String getTableName() {
		return this.table;
	}

	public String getBaseTableName() {
		return this.table;
	}

	/** The alias of the table the column is read through, or the table name when it has none. */
	public String getTableAlias() {
		return StringUtils.isNullOrEmpty(this.tableAlias) ? this.table : this.tableAlias;
	}

	public String getTableLabel() {
		return getTableAlias();
	}

	public String getTableAliasOrName() {
		return getTableAlias();
	}

	@Override
	public String getName() {
		return this.name;
	}

	public String getColumnName() {
		return this.name;
	}

	public String getBaseColumnName() {
		return this.name;
	}

	public String getUnqualifiedName() {
		return this.name;
	}

	/** The label of the column, or its name when it has none. */
	public String getLabel() {
		return StringUtils.isNullOrEmpty(this.alias) ? this.name : this.alias;
	}

	public String getColumnLabel() {
		return getLabel();
	}

	public String getLabelOrName() {
		return getLabel();
	}

	/** The name qualified with the table alias (table.column). */
	public String getFullName() {
		String owner = getTableAlias();
		return StringUtils.isNullOrEmpty(owner) ? this.name : owner + "." + this.name;
	}

	// type

	@Override
	public int getDataType() {
		return this.sqlType;
	}

	public int getType() {
		return this.sqlType;
	}

	public int getSqlType() {
		return this.sqlType;
	}

	/** True for a column of a character type (CHAR, VARCHAR, LONGVARCHAR, their N forms, CLOB). */
	public boolean isTextual() {
		switch (this.sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return true;
		default:
			return false;
		}
	}

	public int getSqlDataType() {
		return this.sqlType;
	}

	/** The JDBC name of the type (VARCHAR, INTEGER...), unless the column carries its own. */
	/** Sets the name of the column's type in the data source. */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		if (!StringUtils.isNullOrEmpty(this.typeName)) {
			return this.typeName;
		}
		String name = SqlTypes.nameOf(this.sqlType);
		return name == null ? "VARCHAR" : name;
	}

	public String getDataTypeName() {
		return getTypeName();
	}

	/** The name of the Java class the values of the column have. */
	public String getJavaClassName() {
		switch (this.sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.class.getName();
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return Integer.class.getName();
		case Types.BIGINT:
			return Long.class.getName();
		case Types.REAL:
			return Float.class.getName();
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.class.getName();
		case Types.NUMERIC:
		case Types.DECIMAL:
			return java.math.BigDecimal.class.getName();
		case Types.DATE:
			return java.sql.Date.class.getName();
		case Types.TIME:
			return java.sql.Time.class.getName();
		case Types.TIMESTAMP:
			return java.sql.Timestamp.class.getName();
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return byte[].class.getName();
		default:
			return String.class.getName();
		}
	}

	public int getColumnSize() {
		return this.columnSize;
	}

	public int getSize() {
		return this.columnSize;
	}

	public int getLength() {
		return this.columnSize;
	}

	public int getBufferLength() {
		return this.columnSize;
	}

	/** The largest number of bytes of a character column (0 for other columns). */
	public int getCharOctetLength() {
		return isCharacter() ? this.columnSize : 0;
	}

	/** The number of characters a value of the column takes when shown. */
	public int getDisplaySize() {
		switch (this.sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 5;
		case Types.DATE:
			return 10;
		case Types.TIME:
			return 8;
		case Types.TIMESTAMP:
			return 23;
		default:
			return Math.max(this.columnSize, this.precision);
		}
	}

	public int getPrecision() {
		return this.precision;
	}

	@Override
	public int getScale() {
		return this.scale;
	}

	public int getDecimalDigits() {
		return this.scale;
	}

	public int getDecimals() {
		return this.scale;
	}

	/** The radix of the numbers of the column: 10 for numbers, 0 for other columns. */
	public int getRadix() {
		return isNumeric() ? 10 : 0;
	}

	public int getNumPrecRadix() {
		return getRadix();
	}

	/** The character set number a client is told: utf8 for text, binary for the rest. */
	public int getCharset() {
		return isCharacter() ? 33 : 63;
	}

	/** The column flags (FLAG_NOT_NULL, FLAG_PRIMARY_KEY...) a wire protocol sends. */
	public int getFlags() {
		int flags = 0;
		if (!this.nullable) {
			flags |= FLAG_NOT_NULL;
		}
		if (this.key) {
			flags |= FLAG_PRIMARY_KEY;
		}
		if (this.unique) {
			flags |= FLAG_UNIQUE_KEY;
		}
		if (!isCharacter() && !isNumeric()) {
			flags |= FLAG_BINARY;
		}
		if (this.autoIncrement) {
			flags |= FLAG_AUTO_INCREMENT;
		}
		return flags;
	}

	private boolean isCharacter() {
		switch (this.sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return true;
		default:
			return false;
		}
	}

	private boolean isNumeric() {
		switch (this.sqlType) {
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

	// flags

	public boolean isNullable() {
		return this.nullable;
	}

	/** The JDBC nullability (DatabaseMetaData.columnNullable or columnNoNulls). */
	public int getNullable() {
		return this.nullable ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls;
	}

	public int getNullability() {
		return getNullable();
	}

	/** "YES" or "NO", as JDBC getColumns gives IS_NULLABLE. */
	public String getIsNullable() {
		return this.nullable ? "YES" : "NO";
	}

	public boolean isKey() {
		return this.key;
	}

	public boolean isPrimaryKey() {
		return this.key;
	}

	public boolean isKeyColumn() {
		return this.key;
	}

	public boolean isPrimaryKeyColumn() {
		return this.key;
	}

	public boolean isUnique() {
		return this.unique;
	}

	public boolean isIndexed() {
		return this.indexed;
	}

	public boolean isReadOnly() {
		return this.readOnly;
	}

	public boolean isWritable() {
		return !this.readOnly;
	}

	public boolean isAutoIncrement() {
		return this.autoIncrement;
	}

	public boolean getAutoIncrement() {
		return this.autoIncrement;
	}

	public boolean isIdentity() {
		return this.autoIncrement;
	}

	public boolean isGenerated() {
		return this.generated;
	}

	public boolean isSearchable() {
		return this.searchable;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	/** A column can be selected unless it is hidden. */
	public boolean isSelectable() {
		return !this.hidden;
	}

	/** Text columns compare with case. */
	public boolean isCaseSensitive() {
		return isCharacter();
	}

	/** Numbers are signed. */
	public boolean isSigned() {
		return isNumeric();
	}

	public boolean isCurrency() {
		return StringUtils.toBoolean(getAttribute("IsCurrency"), false);
	}

	public boolean isFixedLength() {
		return this.sqlType == Types.CHAR || this.sqlType == Types.NCHAR || this.sqlType == Types.BINARY;
	}

	// texts

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public String getColumnDefault() {
		return this.defaultValue;
	}

	public String getDescription() {
		return this.description;
	}

	public String getRemarks() {
		return this.description;
	}

	/** The referenced column (table.column) of a foreign key column. */
	public String getReferences() {
		return this.references != null ? this.references : getAttribute("References");
	}

	public String getFormat() {
		return getAttribute("Format");
	}

	// attributes

	/** The value of an attribute, matched without case, or null. */
	@Override
	public String getAttribute(String name) {
		for (int i = 0; i + 1 < this.attributes.size(); i += 2) {
			if (StringUtils.equalsIgnoreCase(this.attributes.get(i), name)) {
				return this.attributes.get(i + 1);
			}
		}
		return null;
	}

	public String getProperty(String name) {
		return getAttribute(name);
	}

	public String getOption(String name) {
		return getAttribute(name);
	}

	public String getExtraInfo(String name) {
		return getAttribute(name);
	}

	public String getAttributeValue(String name) {
		return getAttribute(name);
	}

	/** The attributes as name/value pairs. */
	public List<String> getExtraInfo() {
		return new ArrayList<String>(this.attributes);
	}

	public String[] getExtraInfoArray() {
		return this.attributes.toArray(new String[this.attributes.size()]);
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
