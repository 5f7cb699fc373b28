package DortaVio;

/**
 * The result of a statement that changes rows of a cache database: its update count, and the
 * generated keys or output values when there are any.
 */
public class UpdateResult extends ColumnListResultSet {
	private final int updateCount;

	/**
	 * @param updateCount rows changed (-1 when unknown)
	 * @param generated columns of the generated values, or null
	 */
	public UpdateResult(int updateCount, ColumnInfo2[] generated) {
		super(generated);
		this.updateCount = updateCount;
	}

	@Override
	public int getUpdateCount() throws Exception {
		return updateCount;
	}
}
