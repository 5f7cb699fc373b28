package DortaVio;

/**
 * Rebinds column references with an unqualified table reference to the matching table from the list.
 */
class ColumnAliasRule implements Rule {
	private final ItemList<TableRef2> columns;
	private final ItemList<Column> groupItems;
	private ClauseKind clauseType = ClauseKind.NONE;

	@Override
	public boolean matches(AbstractSignatureNode left, AbstractSignatureNode right) {
		return (left instanceof ColumnRef && ((ColumnRef)left).getTableRef() != null) &&
				isColumnExcept(left);
	}

	/**
	 * True for a table reference without schema and alias, except in ORDER BY, GROUP BY and HAVING
	 * when the column names a group item.
	 */
	private boolean isColumnExcept(AbstractSignatureNode left) {
		TableRef2 tableRef = ((ColumnRef)left).getTableRef();
		if (tableRef.getSchema() == null && tableRef.getAlias() == null) {
			switch(clauseType) {
				case ORDERBY:
				case GROUPBY:
				case HAVING:
					boolean hasColumn = false;
					ColumnRef c = (ColumnRef)left;
					for(Column a : this.groupItems) {
						if (a.isGroupItem() && StringUtils.sameName(a.getName(), c.getColumnName())) {
							hasColumn = true;
							break;
						}
					}
					if (hasColumn) {
						break;
					}
				default:
					return true;
			}
		}

		return false;
	}

	@Override
	public AbstractSignatureNode apply(AbstractSignatureNode left, AbstractSignatureNode right) {
		ColumnRef c = (ColumnRef)left;
		TableRef2 tbl = null;

		for(TableRef2 t : this.columns) {
			if (StringUtils.sameName(c.getTableRef().getName(), t.getName())) {
				tbl = t;
				break;
			}
		}
		if (tbl == null)  {
			return c;
		}

		if (c.hasAlias()) {
			return new ClauseBuilder().withColumn(c).withTable(tbl).withAlias(c.getAlias()).build();
		}

		return new ClauseBuilder().withColumn(c).withTable(tbl).build();
	}

	public ColumnAliasRule(ItemList<TableRef2> columns, ItemList<Column> groupItems) {
		this.columns = columns;
		this.groupItems = groupItems;
	}

	/**
	 * Sets the clause the rule is applied in.
	 */
	public ColumnAliasRule withClause(ClauseKind clauseType) {
		this.clauseType = clauseType;
		return this;
	}
}
