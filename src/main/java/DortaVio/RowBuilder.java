package DortaVio;

/**
 * A row under construction: the cell values by position.
 */
public interface RowBuilder {

	JsonKey getItem(int index);

	int size();

	/**
	 * The number of rows this row stands for (1 for a plain row, the group
	 * size for a grouped row).
	 */
	int getTotal();

	/**
	 * The value of one cell.
	 */
	default JsonKey getCell(int index) {
		return getItem(index);
	}
}
