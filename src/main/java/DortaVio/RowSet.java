package DortaVio;

import java.util.List;

/**
 * A group of criteria items held as an ordered row of keys: it is compared with other groups
 * item by item, knows the condition it stands for, and lets its members be replaced, visited
 * and ranked.
 */
public interface RowSet extends JsonKeyList {
	void accept(Object value);

	boolean containsAny(List<Object> values);

	Condition getCondition();

	void replace(StatusFlags original, StatusFlags updated);

	boolean isDelimited();

	boolean isFilterable();

	boolean isSortable();

	void visit(Visitor visitor);

	void onPrepared(Object source);

	void onCleared(Object source);

	/** Compares the items of two groups in order; 0 when they match. */
	int compareRows(RowSet other);

	int getType();

	int getPriority();

	List<StatusFlags> getFlags();

	String getDescription();

	String getCaption();

	int getRank();

	void setRank(int rank);

	void setDepth(int depth);

	int getMaxSize();

	void visitItem(JsonKey item);

	JsonKey getOwner();

	/**
	 * The items of the row as column expressions of the given table, in order, for a row of
	 * columns compared with the rows of a subquery; null when an item is not a column of that table.
	 */
	default AbstractSignatureNode[] getColumns(TableRef2 table) {
		List<StatusFlags> items = getFlags();
		AbstractSignatureNode[] columns = new AbstractSignatureNode[items.size()];
		for (int i = 0; i < columns.length; i++) {
			StatusFlags item = items.get(i);
			if (!(item instanceof Segment)) {
				return null;
			}
			Segment column = (Segment) item;
			if (column.getTable() == null || !StringUtils.equalsIgnoreCase(column.getTable().getName(), table.getName())) {
				return null;
			}
			columns[i] = new ColumnRef(table, column.getColumnName());
		}
		return columns;
	}
}
