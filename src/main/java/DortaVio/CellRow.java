package DortaVio;

/**
 * A row of cell values as the join and grouping stages pass it along.
 */
public interface CellRow extends RowBuilder, Iterable<JsonKey> {

	CellRow copy() throws Exception;

	void addItem(JsonKey item);

	/** Appends a value. */
	boolean add(JsonKey item);

	void prependItem(JsonKey item);

	boolean remove(Object item);

	int getTotal();

	int getRowCount();

	/**
	 * Sets the ordinal of the row in its result.
	 */
	void setIndex(int index);

	/**
	 * A hash of the row's number and values, identifying it across passes.
	 */
	int getVersion();

	/**
	 * Removes one occurrence of the given value.
	 */
	default void removeItem(JsonKey item) {
		remove(item);
	}

	/**
	 * Appends the values of another row.
	 */
	default void appendAll(CellRow other) {
		for (JsonKey k : other) {
			addItem(k);
		}
	}
}
