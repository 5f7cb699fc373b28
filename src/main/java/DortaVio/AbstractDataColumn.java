/*
 * Models one column reference inside a query expression: its name, table reference and labels, the
 * node that owns it, its parent condition, and its per-row value. A column with a source node gets
 * a constant value once from prepareColumn. That value comes from a statement parameter when the
 * source is a literal, or from the source's owning range otherwise. A column without a source
 * reads its value from a RowBuilder, at the position set by bindResultColumn or setRowPosition.
 * readValue caches the last value in currentValue, which getCurrentValue, compareCurrentValue,
 * getSqlType and isSameColumn then use. Subclasses supply createCopy, rebind and appendSql.
 */
package DortaVio;

import java.util.Date;
import java.util.List;

/**
 * Represents a column (field) in a table (view, subquery) or a column or prefix
 * returned by functions.
 */
public abstract class AbstractDataColumn implements Segment {
  /**
   * Subclass hook for copyForScope, which calls it and then overwrites the value, positions,
   * precision, owner, depth and kind, so an implementation only has to reproduce the column's
   * identity.
   */
  protected abstract AbstractDataColumn createCopy() throws Exception;


	protected AbstractDataColumn(AbstractSignatureNode owner,
			AbstractSignatureNode table, String name, TableRef2 type, String label,
			String schema, Condition parent) {
		this.source = table;
		this.owner = owner;
		this.name = name;
		this.type = type;
		// The label argument is stored in tableName, which getColumnLabel returns. The schema
		// argument becomes the table label returned by getTableLabel. With a null schema, that
		// label falls back to the table reference's explicit alias, or to null when there is no
		// table reference.
		this.tableName = label;
		this.label = schema == null ? type == null ? null : type.getExplicitAlias() : schema;
		this.parent = parent;
	}

	@Override
	public Segment copy() throws Exception {
		// Copies at this column's own depth and scope kind.
		return copyForScope(depth, kind);
	}
	
	@Override
	public Segment copyForScope(int depth, ColumnScope.Level.Kind kind) throws Exception {
    // The copy holds the same ConstantKey object as this column, not a clone, so setCurrentValue
    // on either changes both until one of them replaces it through readValue or prepareColumn.
    // columnInfo and initialized are not carried over, so the copy's prepareColumn does its work
    // again when called.
    AbstractDataColumn copy = createCopy();
    copy.currentValue = currentValue;
    copy.altPosition = altPosition;
    copy.precision = precision;
    copy.position = position;
    copy.owner = owner;
    copy.depth = depth;
    copy.kind = kind;
    return copy;
  }

	
	/**
	 * Columns with source set to a range have a value that is stable for all
	 * rows.
	 */
	private ConstantKey currentValue;
	private int position = -1; // In the list of values of data tables. Negative
								// if
								// virtual (not on the list).
	private int altPosition = -1; // Position in the owner's alternate row.
	/**
	 * applyPrecision writes this only when there is no parent condition; otherwise it keeps its
	 * previous value, -1 at first.
	 */
	private int precision = -1;
	private ColumnInfo2 columnInfo;
	private Condition parent;
	private AbstractSignatureNode source;
	private AbstractSignatureNode owner;

	/**
	 * Makes prepareColumn do its work only once per instance.
	 */
	private boolean initialized = false;
	private boolean pseudoColumn = false;

	private String name;
	private TableRef2 type;
	private String tableName;
	private String label;
	
  /**
   * Scope depth, -1 until copyForScope or setDepth sets it; TableColumn.rebind compares it with
   * the replacement's depth.
   */
  private int depth = -1;
  private ColumnScope.Level.Kind kind;
	

	/**
	 * Only the name, the column label, the precision and the maximum length vary; every other
	 * metadata field is a fixed default.
	 */
	private ColumnInfo2 buildColumnInfo(String name, int precision, int maxLen) {
		return new ColumnDefinition2(-1, "", "", "", "", name, getColumnLabel(),
				precision, 0, maxLen, 0, 0, false, false, false, true, true,
				false, false, null, null, null);
	}

	@Override
	public void a(Object value) {

	}

	@Override
	public boolean isOwnedBy(Object dummy) {
		// Compares by reference, not equals; a null argument never matches, even when owner is
		// null.
		return dummy != null && owner == dummy;
	}

	@Override
	public boolean isOwnedByAny(List<Object> dummies) {
		// A null or empty list gives false.
		if (dummies == null)
			return false;
		for (Object dummy : dummies) {
			if (isOwnedBy(dummy))
				return true;
		}
		return false;
	}

	@Override
	public boolean hasLiteralSource() {
		return ParserUtils.isLiteral(source);
	}

	@Override
	public AbstractSignatureNode getOwnerNode() {
		return owner;
	}

	@Override
	public void setParent(Condition parent) {
		this.parent = parent;
	}

	protected void setName(String newName) {
		this.name = newName;
	}

	@Override
	public void setTable(TableRef2 type) {
		this.type = type;
		// The label is only replaced by a non-empty alias, so a label given to the constructor
		// survives a table reference without an alias.
		if (type != null && type.getExplicitAlias() != null && type.getExplicitAlias().length() > 0)
			label = type.getExplicitAlias();
	}

	protected Condition getParentCondition() {
		return parent;
	}

	@Override
	public String columnName() {
		return name;
	}

	@Override
	public TableRef2 table() {
		return type;
	}

	@Override
	public String getColumnLabel() {
		return tableName;
	}

	@Override
	public String getTableLabel() {
		return label;
	}

	@Override
	public boolean isParentIndexed() {
		// This and the other isParent predicates return false when there is no parent condition.
		return parent() != null && parent().isIndexed();
	}

	@Override
	public boolean isParentRequired() {
		return parent() != null && parent().isRequired();
	}

	@Override
	public boolean isParentNullable() {
		return parent() != null && parent().isNullable();
	}

	@Override
	public boolean hasSource() {
		return source != null;
	}

	@Override
	public boolean isParentDelimited() {
		return parent() != null && parent().isDelimited();
	}

	@Override
	public boolean isParentFilterable() {
		return parent() != null && parent().isFilterable();
	}

	@Override
	public boolean isParentSortable() {
		return parent() != null && parent().isSortable();
	}

	@Override
	public void a(ColumnHint hint) {
	}

	@Override
	public boolean isParentAggregate() {
		return parent() != null && parent().isAggregate();
	}

	/**
	 * Returns the parent expression.
	 */
	@Override
	public Condition parent() {
		return parent;
	}

	@Override
	public Object getCurrentValue() {
		// Null when nothing has been prepared or read yet.
		return currentValue == null ? null : currentValue.getValue();
	}

	@Override
	public void c(Object value) {
	}

	@Override
	public void setCurrentValue(Object value) {
		// Does nothing until prepareColumn or readValue has created a value holder; no holder is
		// ever created here.
		if (currentValue != null) {
			currentValue.setValue(value);
		}
	}

	@Override
	public void prepareColumn(PushdownContext context) throws Exception {
		if (initialized)
			return;
		// Columns without a source get no value or metadata here; readValue and bindResultColumn
		// fill them instead.
		if (hasSource()) {
			Param p;
			if (hasLiteralSource()) {
				// Direct Param access.
				String txt = ((LiteralValue) source).getValue();
				// The literal's text names a statement parameter, so context must be non-null on
				// this path. The length of the value's text becomes the metadata's maximum length.
				p = ColumnCatalog.findParameter(context.getStatementParameters(), txt);
				ConstantKey jv = new ConstantKey(p.getValue(),
						p.getStringValue(), p.getType());
				currentValue = jv;
				String strVal = jv.toString();
				columnInfo = buildColumnInfo(p.getName(),
						p.getType(), strVal.length());
			} else {
				// Other sources take their value from their owning range. A null range value is
				// rendered as the text <null>, and that text also serves as the label when the
				// column has none. For example, a range whose text is 42 on an unlabeled column
				// gives label 42 and maximum length 2.
				Range r = source.getOwner();
				String strVal = r.asText("<null>");
					currentValue = (ConstantKey) createValue(r, strVal);
				String label = getColumnLabel();
				if (label == null || label.length() == 0)
					label = strVal;
				columnInfo = buildColumnInfo(label, r.getTextLength(),
						strVal.length());
			}
		}
		// Once set, by a subclass or an earlier call, the pseudo-column flag is not cleared here.
		// Metadata whose IsPseudoColumn attribute equals true, in any letter case, also sets it.
		pseudoColumn = pseudoColumn
				|| (columnInfo != null && StringUtils.equalsIgnoreCase(columnInfo.getAttributeValue("IsPseudoColumn"),
						"true"));
		initialized = true;
	}

	/**
	 * Converts the range's value according to its DataType. Every result keeps strVal as its text
	 * and the range's text length as its precision, except the NULL type, which returns the shared
	 * ConstantKey.NULL. For BOOLEAN, DATETIME and NUMBER, a null raw value yields a null value
	 * rather than a converted default.
	 */
	public static JsonKey createValue(Range r, String strVal)
			throws Exception {
		DataType dt = r.getKind();
		int precision = r.getTextLength();
		if (dt == DataType.BOOLEAN) {
			return new ConstantKey(r.getRawValue() == null ? null : Boolean.valueOf(r.asBoolean(false)), strVal,
					precision);
		} else if (dt == DataType.DATETIME) {
			Object val = r.getRawValue();
			// A java.util.Date raw value is wrapped in a LobValue; other raw values go through the
			// range's date conversion.
			if (val instanceof Date) {
				LobValue lob = new LobValue((Date) val);
				return new ConstantKey(lob, strVal, precision);
			} else {
				return new ConstantKey(r.getRawValue() == null ? null
						: r.asDate(null), strVal, precision);
			}

		} else if (dt == DataType.NUMBER) {
			return new ConstantKey(
					r.getRawValue() == null ? null : r.asDouble(Double.valueOf(0.0)), strVal,
					precision);

		} else if (dt == DataType.NULL) {
			return ConstantKey.NULL;
		} else if (dt == DataType.STRING) {
			return new ConstantKey(r.asText(null), strVal,
					precision);
		} else {
			return new ConstantKey(r.getRawValue(), strVal, precision);
		}
	}

	/**
	 * Returns the value stored at the present row position if the source of
	 * values is rb; otherwise, the locally buffered (constant) value.
	 */
	@Override
	public JsonKey readValue(RowBuilder rb) throws Exception {
		// A pseudo-column without a row position yields ConstantKey.NULL before any other check.
		if (isPseudoColumn()&& position < 0) {
			// Returned filtered.
			return ConstantKey.NULL;
		}
		// Without a source, the value comes from the row, and a column never bound to a position
		// yields ConstantKey.NULL. A non-ConstantKey item is rewrapped with its value, text and
		// type info. The result is cached, so later getCurrentValue and compareCurrentValue calls
		// see this row. A null item caches and returns null, not ConstantKey.NULL.
		if (!hasSource()) {
			if (position < 0) {
				return ConstantKey.NULL;
			}
			JsonKey item = rb.getItem(position);
			currentValue = item == null || item instanceof ConstantKey ? (ConstantKey) item
					: new ConstantKey(item.getValue(), item.toString(), item.getTypeInfo());
		}
		// With a source, this is the constant from prepareColumn, or null if it has not run.
		return currentValue;
	}

	@Override
	public JsonKey readAltValue(RowBuilder rb) throws Exception {
		// Null when no alternate position is set, there is no row, or the row is too short; for
		// example, altPosition 3 on a row of size 3 gives null.
		return altPosition >= 0 && rb != null && rb.size() > altPosition
				? rb.getItem(altPosition)
				: null;
	}

	@Override
	public int compareCurrentValue(JsonKey jv) {

		// Null values sort first. Both null gives 0, and only jv null gives Integer.MAX_VALUE.
		// Only this value null gives Integer.MIN_VALUE + 1, which negates to Integer.MAX_VALUE
		// without overflow.
		return currentValue == null ? jv == null ? 0 : Integer.MIN_VALUE + 1
				: jv == null ? Integer.MAX_VALUE : currentValue.compareTo(jv);
	}

	/**
	 * Sets the index in the row of the owner range.
	 */
	@Override
	public void setRowPosition(int position) {
		this.position = position;
	}

	/**
	 * Gets position in the active row.
	 */
	@Override
	public int getRowPosition() {
		return position;
	}

	/**
	 * Sets the alternate position in owner's alternate row.
	 */
	@Override
	public void setAltPosition(int altPosition) {
		this.altPosition = altPosition;
	}

	@Override
	public int getAltPosition() {
		return altPosition;
	}

	@Override
	public void applyPrecision(int precision) {
		// With a parent, the local precision is left unchanged, so getPrecision keeps returning
		// its old value.
		if (parent() != null) {
			// Delegates to the parent expression when there is one.
			parent().setPrecision(precision);
		} else {
			this.precision = precision;
		}
	}

	@Override
	public int getPrecision() {
		return precision;
	}

	@Override
	public boolean isCurrentValueNull() {
		return currentValue == null || currentValue.isNull();

	}

	@Override
	public int getSqlType() {
		// Reports java.sql.Types.NULL until a value exists.
		return currentValue == null
				? java.sql.Types.NULL
				: currentValue.getTypeInfo();
	}

	@Override
	public int z() {
		// -99 marks that no value exists yet.
		return currentValue == null ? -99 : currentValue.getPrecision();
	}

	@Override
	public void a(StatusFlags flags, StatusFlags mask) {

	}

	@Override
	public List<StatusFlags> A() {
		return null;
	}

	@Override
	public boolean isSameColumn(Condition expr) throws Exception {
		// Segments are matched case by case. Literal sources match only other literals with the
		// same text, ignoring case. A column with a source never matches one without. Two sourced
		// columns match when their prepared values compare equal, and that branch returns without
		// ConditionMatcher. Two unsourced columns need equal names and equal table aliases,
		// ignoring case, and table() must be non-null on both. Other conditions first need equal
		// display names, and the remaining cases are settled by ConditionMatcher.match.
		if (expr instanceof Segment) {
			Segment other = (Segment) expr;
			if (hasLiteralSource() || other.hasLiteralSource()) {
				// Literals only match other literals.
				return hasLiteralSource() && other.hasLiteralSource() ? StringUtils.equalsIgnoreCase(
						((LiteralValue) getSourceNode()).getValue(),
						((LiteralValue) other.getSourceNode()).getValue()) : false;
			} else if (hasSource() ^ other.hasSource()) {
				return false;
			} else if (hasSource()) {
				// Both columns carry values: compare them.
				prepareColumn(null);
				// The null context passed to both calls is never read, since literal sources, the
				// only branch of prepareColumn that reads it, returned above.
				other.prepareColumn(null);
				return compareCurrentValue((JsonKey) other) == 0;
			} else if (!StringUtils.equalsIgnoreCase(columnName(), other.columnName())
					|| !StringUtils.equalsIgnoreCase(table().getExplicitAlias(), other.table().getExplicitAlias())) {
				return false;
			}
		} else if (!StringUtils.equalsIgnoreCase(displayName(), expr.getDisplayName())) {
			return false;
		}
		return ConditionMatcher.match(this, expr);
	}

	@Override
	public void b(JsonKey value) {

	}

	@Override
	public JsonKey B() {
		return null;
	}

	@Override
	public String displayName() {
		return columnName();
	}

	@Override
	public AbstractSignatureNode getSourceNode() {
		return source;
	}

	@Override
	public Condition[] E() {
		return new Condition[] { this };
	}

	@Override
	public ColumnInfo2 getColumnInfo(int index, int parentsLabel) {
		// Needs columnInfo, which prepareColumn sets for sourced columns and bindResultColumn for
		// the rest. The result is a renamed copy at index using the stored names; parentsLabel is
		// not used.
		return ColumnDefinition2.copyRenamed(index, columnInfo.getBaseTableName(),
				columnInfo.getTableAliasOrName(), columnInfo.getUnqualifiedName(), columnInfo.getLabelOrName(),
				columnInfo);
	}

	@Override
	public void bindResultColumn(int index, ColumnInfo2 columnInfo) {
		// A * column takes the result column's label or name as both its name and its column
		// label; for example, * bound to a result column labelled Id becomes Id.
		if (StringUtils.equalsIgnoreCase(columnName(), "*")) {
			this.name = columnInfo.getLabelOrName();
			this.tableName = columnInfo.getLabelOrName();
		}
		// The index becomes the row position that readValue reads from.
		this.position = index;

		// Alias columns, and columns whose table label starts with the marker prefix, take their
		// name, schema and table name from the result metadata. All others keep their own name and
		// take schema and table from table(), which must then be non-null.
		boolean useAlias = this instanceof ColumnScope.AliasColumn;
		String label = getTableLabel();
		if (!useAlias
				&& !StringUtils.isEmpty(label) && label.startsWith("mq1234567890")) {
			useAlias = true;
		}
		String schemaName;
		String tableName;
		if (useAlias) {
			this.name = columnInfo.getUnqualifiedName();
			schemaName = columnInfo.getBaseTableName();
			tableName = columnInfo.getTableAliasOrName();
		} else {
			schemaName = table().getTableSchema();
			tableName = getTableLabel();
		}
		// The stored metadata keeps the result column's own position rather than index.
		this.columnInfo = ColumnDefinition2.copyRenamed(
				columnInfo.getPosition(), schemaName, tableName, displayName(),
				getColumnLabel(), columnInfo);
	}

	@Override
	public boolean isPseudoColumn() {
		return this.pseudoColumn;
	}

	protected void setPseudoColumn(boolean b) {
		this.pseudoColumn = b;
	}

	@Override
	public boolean c() {
    return false;
  }


  @Override
  public int getDepth() {
    return this.depth;
  }
	
	protected void setDepth(int depth) {
    this.depth = depth;
  }


	@Override
	public ColumnScope.Level.Kind getScopeKind() {
    return kind;
  }

	@Override
	public abstract void rebind(Segment replacement) throws Exception;

  @Override
  public abstract StringBuilder appendSql(StringBuilder sb) throws Exception;


  public static String MARKER = "@Const@";

}
