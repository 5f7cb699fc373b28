/*
 * Base for metadata tables whose subclasses produce rows through fetch. The columns array can
 * carry extra columns from configuration. parseReferences reads 'name=value' settings into
 * ColumnDefs, initColumns turns them into columns from columnOffset onward and rebuilds the name
 * index, and the applyValues overloads fill the same slots of each row. The resolve methods take
 * the literal or parameter values given for a named column in a query's WHERE clause, so
 * subclasses can filter what they fetch. The create methods build column metadata carrying this
 * table's name.
 */
package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

abstract class SystemTable {
	/**
	 * Characters that resolveParts escapes with a backslash before it checks a resolved value for
	 * a pattern.
	 */
	private static final char[] escapeChars = new char[]{'%', '_', '^', '[', ']', '\\'};
	public final String tableName;
	protected ColumnInfo2[] columns;
	/**
	 * Position in columns where the configured columns begin. columns must have room for
	 * columnOffset plus properties.length entries.
	 */
	protected int columnOffset;
	/**
	 * Configured extra columns, each a name and a value. When this is null, applyValues leaves
	 * rows untouched.
	 */
	protected ColumnDef[] properties;
	/**
	 * Maps each lowercased column name to its array position.
	 */
	protected HashMap columnIndex;

	protected SystemTable(String tableName) {
		this.tableName = tableName;
	}

	public ColumnInfo2[] getColumns() {
		return this.columns;
	}

	public abstract List<PropertyBag> fetch(MetadataReader reader, Clause predicates, ColumnList2 parameters) throws Exception;

	protected void initColumns() {
		// Requires columns and properties to be set. For example, offset 5 with 2 properties fills
		// columns[5] and columns[6]. Every slot must be non-null before the index is rebuilt,
		// because indexColumns reads each name.
		int offset = this.columnOffset;

		for (int i = 0; i < this.properties.length; ++i) {
			this.columns[offset + i] = this.properties[i].toColumn(offset + i, this.tableName);
		}

		this.columnIndex = this.indexColumns(this.columns);
	}

	// Each configured entry has the form "name=value".
	protected ColumnDef[] parseReferences(ConfigKey key) throws Exception {
		// A missing setting gives no extra columns rather than an error.
		String[] references = CosmosDbRegistry.settings.getValues(key);
		if (references == null) {
			return new ColumnDef[0];
		} else {
			ColumnDef[] properties = new ColumnDef[references.length];

			for (int i = 0; i < references.length; ++i) {
				String ref = references[i];
				// The split is at the first '=', so the value may itself contain '='. For example,
				// 'Remarks = a=b' gives the name 'Remarks' and the value 'a=b'.
				int posEquals = ref.indexOf(61);
				// An entry without '=' fails the whole parse. An entry starting with '=' is
				// accepted with an empty name.
				if (posEquals <= -1) {
					throw new SqlException("ParseReference", ExceptionFactory.format("CustomizedSysTableOrViewColumns value is invalid."));
				}

				String columnName = ref.substring(0, posEquals).trim();
				String columnRefsStr = ref.substring(posEquals + 1).trim();
				properties[i] = new ColumnDef(columnName, columnRefsStr);
			}

			return properties;
		}
	}

	/**
	 * Writes each configured value, converted when a converter is given, into slots from
	 * columnOffset on. The row must already be long enough, because Vector.set does not grow it.
	 */
	protected void applyValues(Vector values, ValueConverter predicate) {
		if (this.properties != null) {
			int offset = this.columnOffset;

			for (int i = 0; i < this.properties.length; ++i) {
				ColumnDef column = this.properties[i];
				if (predicate != null) {
					values.set(offset + i, predicate.convert(column.value));
				} else {
					values.set(offset + i, column.value);
				}
			}
		}

	}

	/**
	 * Sets the added columns of a row from a metadata object: an added column's configured value names an
	 * attribute of the object; when the object has none of that name, the configured value itself is set.
	 */
	protected void applyValues(Vector values, java.util.function.Function<String, String> attributes) {
		if (this.properties != null) {
			for (int i = 0; i < this.properties.length; ++i) {
				String ref = this.properties[i].value;
				// For example, a configured value 'Description' on an object whose Description
				// attribute is 'key column' sets 'key column'. If the object has no such
				// attribute, the text 'Description' itself is set.
				String value = attributes == null ? null : attributes.apply(ref);
				values.set(this.columnOffset + i, value != null ? value : ref);
			}
		}
	}

	/**
	 * This overload and the SchemaMetadata and ProcedureParameter ones differ only in the lookup
	 * that supplies attributes.
	 */
	protected void applyValues(Vector values, ColumnInfo2 column) {
		applyValues(values, column::getAttribute);
	}

	protected void applyValues(Vector values, SchemaMetadata schema) {
		applyValues(values, schema::getProperty);
	}

	protected void applyValues(Vector values, ProcedureParameter parameter) {
		applyValues(values, parameter::getAttribute);
	}

	/** A foreign key has no attributes: the added columns get their configured values. */
	protected void applyValues(Vector values, ForeignKeyInfo key) {
		// The cast picks the Function overload; a bare null would match several overloads and not
		// compile.
		applyValues(values, (java.util.function.Function<String, String>) null);
	}

	protected ColumnInfo2 createStringColumn(int columnIndex, String name, int length) {
		// length is passed in two consecutive size positions, where the other factories pass fixed
		// numbers.
		return new ColumnMeta(columnIndex, "Acme", "CosmosDB", this.tableName, this.tableName, name, name, Types.VARCHAR, 0, length, length, 0, false, false, false, true, true, false, false, null, null, null);
	}

	protected ColumnInfo2 createIntColumn(int columnIndex, String name) {
		return new ColumnMeta(columnIndex, "Acme", "CosmosDB", this.tableName, this.tableName, name, name, Types.INTEGER, 0, 4, 10, 0, false, false, false, true, true, false, false, null, null, null);
	}

	protected ColumnInfo2 createShortColumn(int columnIndex, String name) {
		return new ColumnMeta(columnIndex, "Acme", "CosmosDB", this.tableName, this.tableName, name, name, Types.SMALLINT, 0, 2, 5, 0, false, false, false, true, true, false, false, null, null, null);
	}

	protected ColumnInfo2 createLongColumn(int columnIndex, String name) {
		return new ColumnMeta(columnIndex, "Acme", "CosmosDB", this.tableName, this.tableName, name, name, Types.BIGINT, 0, 8, 19, 0, false, false, false, true, true, false, false, null, null, null);
	}

	/**
	 * Gives a BOOLEAN column that is not marked as pseudo.
	 */
	protected ColumnInfo2 createColumn(int columnIndex, String name) {
		return this.createPseudoColumn(columnIndex, name, false);
	}

	/**
	 * Every column from here is BOOLEAN. When isPseudo is true, the property list holds
	 * 'IsPseudoColumn' followed by 'true'.
	 */
	protected ColumnInfo2 createPseudoColumn(int columnIndex, String name, boolean isPseudo) {
		List properties = null;
		if (isPseudo) {
			properties = new ArrayList();
			properties.add("IsPseudoColumn");
			properties.add("true");
		}

		return new ColumnMeta(columnIndex, "Acme", "CosmosDB", this.tableName, this.tableName, name, name, Types.BOOLEAN, 0, 1, 1, 0, false, false, false, true, true, false, false, null, null, properties);
	}

	protected ColumnInfo2 createTimestampColumn(int columnIndex, String name) {
		return new ColumnMeta(columnIndex, "Acme", "CosmosDB", this.tableName, this.tableName, name, name, Types.TIMESTAMP, 0, 8, 0, 7, false, false, false, true, true, false, false, null, null, null);
	}

	protected HashMap indexColumns(ColumnInfo2[] columns) {
		HashMap index = new HashMap();

		for (int i = 0; i < columns.length; ++i) {
			// Names are lowercased, so lookups must lowercase as well. Names that differ only in
			// case keep the later position.
			index.put(columns[i].getColumnName().toLowerCase(), i);
		}

		return index;
	}

	protected ParseResult resolveParts(Clause predicates, String name, ColumnList2 parameters) throws Exception {
		ParseResult result = new ParseResult();
		// The safe lookup runs first. If it finds a value, the escaped value is checked for a
		// pattern: unescaped gets what hasPattern wrote into sb, or null if it found a pattern. If
		// it finds nothing, resolved stays null and unescaped comes from the unsafe lookup.
		result.resolved = this.resolveName(predicates, name, parameters, true);
		StringBuilder sb = new StringBuilder();
		if (result.resolved == null) {
			result.unescaped = this.resolveSingle(predicates, name, parameters);
		} else {
			result.unescaped = StringUtils.hasPattern(StringUtils.escape(result.resolved, escapeChars, '\\'), sb) ? null : sb.toString();
		}

		return result;
	}

	protected String resolveSingle(Clause predicates, String name, ColumnList2 parameters) throws Exception {
		return this.resolveName(predicates, name, parameters, false);
	}

	// Looks the value up by alias first, then by the original column name.
	protected String resolveName(Clause predicates, String name, ColumnList2 parameters, boolean safe) throws Exception {
		String alias = name;
		String originalName = name;

		// Only the first predicate column whose name or alias matches is used, and it supplies
		// both names. For example, 'tbl' matching TableName aliased 'tbl' searches 'tbl' first,
		// then 'TableName'.
		for (Column predicate : predicates.getColumns()) {
			if (name.equalsIgnoreCase(predicate.getName()) || name.equalsIgnoreCase(predicate.getAlias())) {
				alias = predicate.getAlias();
				originalName = predicate.getName();
				break;
			}
		}

		String lit = this.resolveParam(predicates, alias, parameters, safe);
		// The second search runs only if the first found nothing and the two names differ ignoring
		// case.
		return lit == null && !alias.equalsIgnoreCase(originalName) ? this.resolveParam(predicates, originalName, parameters, safe) : lit;
	}

	protected String[] resolveArray(Clause predicates, String name, ColumnList2 parameters) throws Exception {
		// Returns null when the column has no values in the WHERE clause. A parameter whose name
		// is not in parameters raises an HTTP 400 error.
		AbstractSignatureNode[] array = ColumnCatalog.findValues(predicates.getWhere(), name);
		if (array != null && array.length != 0) {
			String[] result = new String[array.length];

			for (int i = 0; i < array.length; ++i) {
				if (ParserUtils.isParameter(array[i])) {
					Param param = ColumnCatalog.findParameter(parameters, ((LiteralValue) array[i]).getParameterName());
					if (param == null) {
						throw HttpErrors.create(400, ExceptionFactory.format("Parameter {0} was not found in the parameter collection.", new Object[]{((LiteralValue) array[i]).getParameterName()}));
					}

					result[i] = param.getStringValue();
				} else {
					Range lit = array[i].getOwner();
					if (lit.getType() == DataType.NULL) {
						result[i] = null;
					}

					result[i] = lit.asString((String) null);
				}
			}

			return result;
		} else {
			return null;
		}
	}

	private String resolveParam(Clause predicates, String name, ColumnList2 parameters, boolean safe) throws Exception {
		// Returns null both when the column has no value in the WHERE clause and when it is
		// compared with a NULL literal. An unknown parameter name raises an HTTP 400 error
		// instead.
		AbstractSignatureNode identifier = ColumnCatalog.findValue(predicates.getWhere(), name, safe);
		if (identifier == null) {
			return null;
		} else if (ParserUtils.isParameter(identifier)) {
			Param param = ColumnCatalog.findParameter(parameters, ((LiteralValue) identifier).getParameterName());
			if (param == null) {
				throw HttpErrors.create(400, ExceptionFactory.format("Parameter {0} was not found in the parameter collection.", new Object[]{((LiteralValue) identifier).getParameterName()}));
			} else {
				return param.getStringValue();
			}
		} else {
			Range lit = identifier.getOwner();
			return lit.getType() == DataType.NULL ? null : lit.asString((String) null);
		}
	}

	/**
	 * resolved is the value found by the safe lookup, and unescaped is null when that value holds
	 * a pattern.
	 */
	class ParseResult {
		public String resolved;
		public String unescaped;
	}
}
