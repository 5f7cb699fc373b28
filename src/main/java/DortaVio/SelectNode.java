package DortaVio;

/**
 * A SELECT statement as a node of a statement tree (a query, or a part of a UNION).
 */
public abstract class SelectNode extends Relation implements QueryExpression {

	protected SelectNode(DialectSupport dialect) {
		super(dialect);
	}

	/**
	 * The value of the query as an expression (a scalar subquery): the first column of its
	 * first row, NULL without rows.
	 */
	@Override
	public JsonKey evaluate(ResultSetWrapper reader) throws Exception {
		if (reader == null || !reader.next())
			return new ColumnValue(null);
		ColumnInfo2[] columns = reader.getColumns();
		return new ColumnValue(reader.getObject(0), columns.length > 0 ? columns[0].getDataType() : java.sql.Types.NULL);
	}

	/** The queries of this node and of the UNION parts joined to it. */
	public ColumnList<SelectNode> getParts() {
		ColumnList<SelectNode> list = new ColumnList<SelectNode>();
		Clause c = this;
		while (c != null) {
			list.add((SelectNode) c);
			c = c.getUnion();
		}
		return list;
	}
}
