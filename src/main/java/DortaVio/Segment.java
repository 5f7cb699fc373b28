package DortaVio;

import java.util.List;

/**
 * A column reference bound in a query: the column of a table, view,
 * subquery, or a constant column, with its position in the rows and its
 * current value. A column is a node of the evaluation tree like the conditions it
 * belongs to: the node operations are those of its column operations.
 */
public interface Segment extends StatusFlags {

	/** A copy at the same depth and scope. */
	Segment copy() throws Exception;

	/** A copy for another depth and scope kind. */
	Segment copyForScope(int depth, ColumnScope.Level.Kind kind) throws Exception;

	void a(Object value);

	/** True when the given object is the owner of this column. */
	boolean isOwnedBy(Object owner);

	boolean isOwnedByAny(List<Object> owners);

	/** True when the column's source is a literal. */
	boolean hasLiteralSource();

	/** The owner node. */
	AbstractSignatureNode getOwnerNode();

	/** Sets the parent condition. */
	void setParent(Condition parent);

	/** Sets the table. */
	void setTable(TableRef2 table);

	/** The column name. */
	String columnName();

	/** The table of the column. */
	TableRef2 table();

	/** The column label. */
	String getColumnLabel();

	/** The table label. */
	String getTableLabel();

	boolean isParentIndexed();

	boolean isParentRequired();

	boolean isParentNullable();

	/** True when the column has a value source of its own. */
	boolean hasSource();

	boolean isParentDelimited();

	boolean isParentFilterable();

	boolean isParentSortable();

	void a(ColumnHint hint);

	boolean isParentAggregate();

	/** The parent condition. */
	Condition parent();

	/** The current value. */
	Object getCurrentValue();

	void c(Object value);

	void setCurrentValue(Object value);

	/** Prepares the column for evaluation. */
	void prepareColumn(PushdownContext context) throws Exception;

	/** The value of the column in the given row. */
	JsonKey readValue(RowBuilder rb) throws Exception;

	/** The value at the alternate position of the given row. */
	JsonKey readAltValue(RowBuilder rb) throws Exception;

	/** Compares the current value with another value. */
	int compareCurrentValue(JsonKey value);

	/** Sets the position in the row. */
	void setRowPosition(int position);

	/** The position in the row. */
	int getRowPosition();

	/** Sets the alternate position. */
	void setAltPosition(int position);

	/** The alternate position. */
	int getAltPosition();

	/** Sets the precision. */
	void applyPrecision(int precision);

	/** The precision. */
	int getPrecision();

	/** True when the current value is null. */
	boolean isCurrentValueNull();

	/** The SQL type of the current value. */
	int getSqlType();

	/** The priority of the current value's type. */
	int z();

	void a(StatusFlags flags, StatusFlags mask);

	List<StatusFlags> A();

	/** True when the other condition stands for the same column. */
	boolean isSameColumn(Condition other) throws Exception;

	void b(JsonKey value);

	JsonKey B();

	/** The display name. */
	String displayName();

	/** The source node. */
	AbstractSignatureNode getSourceNode();

	Condition[] E();

	/** Column metadata for a result position. */
	ColumnInfo2 getColumnInfo(int index, int parentsLabel);

	/** Binds the column to a result column. */
	void bindResultColumn(int index, ColumnInfo2 columnInfo);

	/** True for a pseudo column. */
	boolean isPseudoColumn();

	boolean c();

	/** The scope depth. */
	int getDepth();

	/** The scope kind. */
	ColumnScope.Level.Kind getScopeKind();

	/** Takes over the binding of another column. */
	void rebind(Segment replacement) throws Exception;

	/** Appends the SQL text of the column. */
	StringBuilder appendSql(StringBuilder sb) throws Exception;

	/** The table of the column. */
	default TableRef2 getTable() {
		return table();
	}

	/** The column name. */
	default String getColumn() {
		return columnName();
	}

	/** Sets the precision (see {@link #applyPrecision(int)}). */
	@Override
	default void setPrecision(int precision) {
		applyPrecision(precision);
	}

	/** The column name. */
	default String getColumnName() {
		return columnName();
	}

	/** True when the column carries a value source of its own. */
	default boolean isResolved() {
		return hasSource();
	}

	/** The source expression. */
	default AbstractSignatureNode getExpression() {
		return getSourceNode();
	}

	/** True when the source expression carries a value range. */
	default boolean hasRange() {
		return getSourceNode() != null && getSourceNode().getOwner() != null;
	}

	/** The source node holding the range. */
	default AbstractSignatureNode getRangeNode() {
		return getSourceNode();
	}

	/** True when the column is indexed. */
	default boolean isIndexed() {
		return isParentIndexed();
	}

	/** The owner node describing the column. */
	default AbstractSignatureNode getSpec() {
		return getOwnerNode();
	}

	/** Orders columns by table label, then by name. */
	default int compareWith(SegmentBase other) {
		int c = String.valueOf(getTableLabel()).compareToIgnoreCase(String.valueOf(other.getTableLabel()));
		return c != 0 ? c : String.valueOf(columnName()).compareToIgnoreCase(String.valueOf(other.columnName()));
	}

	/** True when the range of the source is empty (NULL). */
	default boolean isEmptyRange() {
		return getSourceNode() == null || getSourceNode().getOwner() == null || getSourceNode().getOwner().getValue() == null;
	}

	/** The data type of the range of the source. */
	default DataType getLowerBound() {
		return getSourceNode() == null || getSourceNode().getOwner() == null ? DataType.NULL : getSourceNode().getOwner().getType();
	}

	/** The value of the range of the source. */
	default Object getUpperBound() {
		return getSourceNode() == null || getSourceNode().getOwner() == null ? null : getSourceNode().getOwner().getValue();
	}

	/** The value of the column in the given row (see {@link #getRowValue}). */
	@Override
	default JsonKey evaluate(RowBuilder row) throws Exception {
		return getRowValue(row);
	}

	/** The value of the column in the given row: the bound value or the row's item; kinds of columns that compute it override this. */
	default JsonKey getRowValue(RowBuilder row) throws Exception {
		return readValue(row);
	}

	/** Prepares the column for evaluation. */
	@Override
	default void prepare(PushdownContext context) throws Exception {
		prepareColumn(context);
	}

	/** The condition the column belongs to. */
	@Override
	default Condition getParent() {
		return parent();
	}

	@Override
	default String getName() {
		return columnName();
	}

	@Override
	default String getDisplayName() {
		return displayName();
	}

	/** True when the column's source is a literal. */
	@Override
	default boolean isLiteral() {
		return hasLiteralSource();
	}

	/** The current value of the column. */
	@Override
	default Object getValue() {
		Object v = getCurrentValue();
		return v instanceof JsonKey ? ((JsonKey) v).getValue() : v;
	}

	@Override
	default boolean isNull() {
		return isCurrentValueNull();
	}

	@Override
	default DataType getSource() {
		return JsonKey.sourceOf(getValue());
	}

	@Override
	default int getTypeInfo() {
		return getSqlType();
	}

	@Override
	default int compareItem(JsonKey other) {
		return compareCurrentValue(other);
	}

	@Override
	default int compareTo(JsonKey other) {
		return compareCurrentValue(other);
	}

	/** A bound column is a valid operand. */
	@Override
	default boolean isValid() {
		return true;
	}

	/** A column is never left out of the comparisons it takes part in. */
	@Override
	default boolean isReadOnly() {
		return false;
	}
}
