package DortaVio;

/**
 * A SELECT over a collection whose WHERE clause may name the aliases of its select list. The
 * statement filters move such a WHERE into the filter: the condition on the collection's own
 * items, with each alias replaced by the expression it names.
 */
public class CollectionQuery extends QueryBuilder {
	private Expression filter;

	public CollectionQuery(DialectSupport dialect) {
		super(dialect);
	}

	/** The condition on the collection's items, or null. */
	public Expression getFilter() {
		return filter;
	}

	public void setFilter(Expression filter) {
		this.filter = filter;
	}

	/** The named items of the select list (columns, and expressions with an output name). */
	public ColumnList<ColumnRef> getSelectColumns() {
		ColumnList<ColumnRef> list = new ColumnList<ColumnRef>();
		for (Column c : getColumns()) {
			if (c instanceof ColumnRef)
				list.add((ColumnRef) c);
		}
		return list;
	}
}
