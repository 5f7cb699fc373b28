package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree the engine evaluates a query with: a filter, a value column or an
 * operator over rows. The kinds of nodes implement it and give their own operations;
 * the defaults here are those of a plain value node (a node that is itself a value
 * evaluates to itself, has no children and takes part in no clause of its own).
 */
public interface Condition {

	/** The value of the node for a row. */
	default JsonKey evaluate(RowBuilder row) throws Exception {
		if (this instanceof JsonKey)
			return (JsonKey) this;
		throw new SqlException("SQL", "The node " + getDisplayName() + " has no value.");
	}

	/** The value of the node for a row, with SQL NULL for a missing value. */
	default JsonKey evaluateNullable(RowBuilder row) throws Exception {
		JsonKey value = evaluate(row);
		return value == null ? RowValues.ROW_NONE : value;
	}

	/** The value of the node for a group of rows (the group's first row for plain nodes). */
	default JsonKey evaluateGroup(CellRow row) throws Exception {
		return evaluate(row);
	}

	/** Prepares the node and its children for evaluation. */
	default void prepare(PushdownContext context) throws Exception {
		List<StatusFlags> children = getChildren();
		if (children != null) {
			for (StatusFlags child : children)
				child.prepare(context);
		}
	}

	/** Binds the node to the context of the stage that evaluates it. */
	default void bindContext(PushdownContext context) throws Exception {
		prepare(context);
	}

	/** Binds an aggregate to the groups of the stage. */
	default void bindResults(ResultMap results) throws Exception {
		List<StatusFlags> children = getChildren();
		if (children != null) {
			for (StatusFlags child : children)
				child.bindResults(results);
		}
	}

	/** The child nodes, or null for a leaf. */
	default List<StatusFlags> getChildren() {
		return null;
	}

	/** The operands of an operator node (its children, or none). */
	default List<StatusFlags> getOperands() {
		List<StatusFlags> children = getChildren();
		return children == null ? new ArrayList<StatusFlags>() : children;
	}

	/** Every condition of the node, the node itself first. */
	default Condition[] getAllConditions() {
		List<Condition> all = new ArrayList<Condition>();
		all.add(this);
		List<StatusFlags> children = getChildren();
		if (children != null) {
			for (StatusFlags child : children) {
				for (Condition c : child.getAllConditions())
					all.add(c);
			}
		}
		return all.toArray(new Condition[all.size()]);
	}

	/** The conditions directly under the node. */
	default Condition[] getConditions() {
		List<StatusFlags> children = getChildren();
		return children == null ? new Condition[0] : children.toArray(new Condition[children.size()]);
	}

	/** The nodes that give the result columns of the node. */
	default List<Condition> getColumnOps() {
		List<Condition> ops = new ArrayList<Condition>();
		ops.add(this);
		return ops;
	}

	/** The parent node, or null at the top. */
	default Condition getParent() {
		return null;
	}

	/** Replaces a child node. */
	default void replaceChild(StatusFlags original, StatusFlags replacement) {
		List<StatusFlags> children = getChildren();
		if (children != null) {
			int i = children.indexOf(original);
			if (i >= 0)
				children.set(i, replacement);
		}
	}

	/** True when one of the children is the given value. */
	default boolean containsValue(Object value) {
		List<StatusFlags> children = getChildren();
		if (children == null)
			return this.equals(value);
		for (StatusFlags child : children) {
			if (child.equals(value) || child.containsValue(value))
				return true;
		}
		return false;
	}

	/** True when the node stands for the same thing as the other node. */
	default boolean matches(Condition other) throws Exception {
		return other != null && getName() != null && getName().equalsIgnoreCase(other.getName());
	}

	/** True when the node cannot be evaluated where one of the given features is not supported. */
	default boolean isUnsupportedIn(List<Object> unsupported) {
		if (unsupported == null)
			return false;
		for (Object o : unsupported) {
			if (o == this || (o instanceof Class && ((Class<?>) o).isInstance(this)))
				return true;
		}
		List<StatusFlags> children = getChildren();
		if (children != null) {
			for (StatusFlags child : children) {
				if (child.isUnsupportedIn(unsupported))
					return true;
			}
		}
		return false;
	}

	/** Copies the value of the node for a row, keeping the order of its parts. */
	default JsonKey copyOrdered(CellRow row) throws Exception {
		return evaluate(row);
	}

	/** Copies the value of the node for a row as it is. */
	default JsonKey copyAsIs(CellRow row) throws Exception {
		return evaluate(row);
	}

	/** The metadata of the node as result column. */
	default ColumnInfo2 getColumn(int position, int rowCount) {
		String name = getName() == null ? "" : getName();
		return new ColumnMeta(position, "", "", "", "", name, name, java.sql.Types.VARCHAR, 0, 2000, 0, 0,
				false, false, false, true, true, false, false, null, null, null);
	}

	/** The metadata of the result column the node gives at a position. */
	default ColumnInfo2 describeColumn(int position, int rowCount) {
		return getColumn(position, rowCount);
	}

	/** Sets the position of the node's value in the rows. */
	default void setPosition(int position) {
	}

	/** Sets the precision of the node's value; nodes without a precision of their own have none to set. */
	default void setPrecision(int precision) {
	}

	/** The name of the node. */
	default String getName() {
		return getDisplayName();
	}

	/** The text shown for the node. */
	default String getDisplayName() {
		return String.valueOf(this);
	}

	/** The table name of the join source the node belongs to, or null. */
	default String getSourceName() {
		return null;
	}

	/** True for a join condition. */
	default boolean isJoinCondition() {
		return false;
	}

	/** True for an aggregate. */
	default boolean isAggregate() {
		List<StatusFlags> children = getChildren();
		if (children != null) {
			for (StatusFlags child : children) {
				if (child.isAggregate())
					return true;
			}
		}
		return false;
	}

	/** True for a node that gives the rows of a source (a {@link NodeSource}). */
	default boolean isSource() {
		return this instanceof NodeSource;
	}

	/** True when the node needs every row before it gives a value. */
	default boolean isBlocking() {
		return isAggregate();
	}

	/** True for a node of the ORDER BY clause. */
	default boolean isOrderBy() {
		return false;
	}

	/** True for a node of the WHERE clause. */
	default boolean isWhere() {
		return false;
	}

	/** True for a node of the HAVING clause. */
	default boolean isHaving() {
		return false;
	}

	/** True for a node of the GROUP BY clause. */
	default boolean isGroupBy() {
		return false;
	}

	/** True for DISTINCT. */
	default boolean isDistinct() {
		return false;
	}

	/** True when the node is a literal value. */
	default boolean isLiteral() {
		return false;
	}

	/** True when the value is computed by the engine. */
	default boolean isComputed() {
		return getChildren() != null;
	}

	/** True when the node's value is known. */
	default boolean isResolved() {
		return isLiteral();
	}

	/** True when every part of the node is bound. */
	default boolean isComplete() {
		return true;
	}

	/** True when the node's column is indexed. */
	default boolean isIndexed() {
		return false;
	}

	/** True when the node's value is required. */
	default boolean isRequired() {
		return false;
	}

	/** True when the node's value may be NULL. */
	default boolean isNullable() {
		return true;
	}

	/** True when the node's value is written with delimiters. */
	default boolean isDelimited() {
		return false;
	}

	/** True when the node can be filtered on. */
	default boolean isFilterable() {
		return false;
	}

	/** True when the node can be sorted on. */
	default boolean isSortable() {
		return false;
	}
}
