package DortaVio;

/**
 * A column of a filter as the range analysis sees it: the bound column (segment), the level
 * of the query it is filtered at, and the metadata it was resolved with. Two nodes are equal
 * when they stand for the same column of the same table; they order by the current values
 * of their columns.
 */
public class QueryNode implements Comparable<QueryNode> {
	private final Segment segment;
	private int level;
	private TableMetaCache metadata;

	public QueryNode(Segment segment) {
		this.segment = segment;
	}

	/** The bound column. */
	public Segment getSegment() {
		return segment;
	}

	/** Sets the query level the node is filtered at. */
	public void setLevel(int level) {
		this.level = level;
	}

	/** The query level the node is filtered at. */
	public int getSession() {
		return level;
	}

	/** Binds the metadata the node's column is resolved with. */
	public void attach(TableMetaCache metadata) {
		this.metadata = metadata;
	}

	/** The metadata the node's column is resolved with, or null. */
	public TableMetaCache getMetadata() {
		return metadata;
	}

	/** True when the column belongs to a nested query scope. */
	public boolean isNested() {
		return segment.getDepth() > 0;
	}

	/** Orders by the current values of the columns. */
	@Override
	public int compareTo(QueryNode other) {
		return JsonKey.compareValues(segment.getCurrentValue(), other.segment.getCurrentValue());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof QueryNode))
			return false;
		Segment s = ((QueryNode) o).segment;
		if (s == segment)
			return true;
		return StringUtils.equalsIgnoreCase(s.getColumnName(), segment.getColumnName())
				&& StringUtils.equalsIgnoreCase(tableName(s), tableName(segment));
	}

	@Override
	public int hashCode() {
		String c = segment.getColumnName();
		String t = tableName(segment);
		return (c == null ? 0 : c.toLowerCase().hashCode()) * 31 + (t == null ? 0 : t.toLowerCase().hashCode());
	}

	private static String tableName(Segment s) {
		return s.getTable() == null ? null : s.getTable().getName();
	}

	@Override
	public String toString() {
		return segment.getColumnName();
	}
}
