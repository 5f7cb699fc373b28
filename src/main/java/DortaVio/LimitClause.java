package DortaVio;

/**
 * The row limit of a query: how many rows it returns (-1: all) after
 * skipping how many.
 */
class LimitClause extends SqlClause {

	private final int limit;
	private final int offset;

	public LimitClause(int limit, int offset) {
		this.limit = limit;
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public int getOffset() {
		return offset;
	}

	@Override
	public Object clone() {
		LimitClause copy = new LimitClause(limit, offset);
		copy.startPosition = startPosition;
		copy.endPosition = endPosition;
		return copy;
	}
}
