package DortaVio;

/**
 * A SELECT statement: DISTINCT and TOP, the select items, the FROM table with its joins, WHERE,
 * GROUP BY, HAVING, ORDER BY, LIMIT and OFFSET, and the query it is joined to with UNION.
 */
public abstract class Clause extends JoinVisitable {
	protected boolean distinct;
	protected int top = -1;
	protected ColumnList<JoinItem> joins = new ColumnList<JoinItem>();
	protected ColumnList<AbstractSignatureNode> groupBy = new ColumnList<AbstractSignatureNode>();
	protected Expression having;
	protected ColumnList<OrderItem> orderBy = new ColumnList<OrderItem>();
	protected int limit = -1;
	protected int offset = -1;
	protected Clause union;
	protected boolean unionAll;
	protected boolean joinNeeded;
	protected ColumnList<AbstractSignatureNode> joinNodes = new ColumnList<AbstractSignatureNode>();

	protected Clause(DialectSupport dialect) {
		super(dialect);
		this.type = StatementType.SELECT;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	/** The TOP count, or -1. */
	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	/** Sets TOP from a number literal. */
	public void setTop(LiteralValue top) {
		this.top = Integer.parseInt(top.getValue().trim());
	}

	/** The FROM table, or null without FROM. */
	public TableRef2 getFrom() {
		return tableRef;
	}

	/** The table the query reads its rows from (the FROM table), or null without FROM. */
	public TableRef2 getSource() {
		return tableRef;
	}

	/** The name of the FROM table, or null without FROM. */
	public String getFromTableName() {
		return tableRef == null ? null : tableRef.getName();
	}

	/**
	 * Whether the query reads no table but the last inserted identity: no FROM and the one item
	 * SCOPE_IDENTITY(), LAST_INSERT_ID() or @@IDENTITY.
	 */
	public boolean isVirtual() {
		if (tableRef != null || columns.size() != 1) {
			return false;
		}
		String name = columns.get(0).getName();
		return "SCOPE_IDENTITY".equalsIgnoreCase(name) || FunctionNames.LAST_INSERT_ID.equalsIgnoreCase(name)
				|| FunctionNames.IDENTITY.equalsIgnoreCase(name);
	}

	/** The tables of FROM (the first one and those joined to it). */
	public ColumnList<TableRef2> getFromTables() {
		return getTables();
	}

	/** The joins of FROM, in order. */
	public ColumnList<JoinItem> getJoins() {
		return joins;
	}

	/**
	 * Joins a table to the last table of FROM.
	 * @param join join
	 */
	public void addJoin(JoinItem join) {
		ColumnList<TableRef2> tables = getTables();
		if (!tables.isEmpty()) {
			tables.get(tables.size() - 1).setJoin(join);
		}
		joins.add(join);
		joinNeeded = true;
		if (join.getCondition() != null) {
			addColumnNodes(join.getCondition(), joinNodes);
		}
	}

	private static void addColumnNodes(AbstractSignatureNode node, ColumnList<AbstractSignatureNode> list) {
		if (node instanceof Column) {
			list.add(node);
		} else if (node instanceof NegatedBooleanExpression) {
			addColumnNodes(((NegatedBooleanExpression) node).getInner(), list);
		} else if (node instanceof Expression) {
			for (AbstractSignatureNode child : ((Expression) node).children()) {
				addColumnNodes(child, list);
			}
		}
	}

	/** Whether the joins are needed to give the rows (a planner may find they are not). */
	public boolean isJoinNeeded() {
		return joinNeeded;
	}

	public void setJoinNeeded(boolean joinNeeded) {
		this.joinNeeded = joinNeeded;
	}

	/** The columns the join conditions compare. */
	public ColumnList<AbstractSignatureNode> getJoinNodes() {
		return joinNodes;
	}

	/** The GROUP BY expressions. */
	public ColumnList<AbstractSignatureNode> getGroupBy() {
		return groupBy;
	}

	public void setGroupBy(ColumnList<AbstractSignatureNode> groupBy) {
		this.groupBy = groupBy == null ? new ColumnList<AbstractSignatureNode>() : groupBy;
	}

	/** The HAVING condition, or null. */
	public Expression getHaving() {
		return having;
	}

	public void setHaving(Expression having) {
		this.having = having;
	}

	/** The ORDER BY items. */
	public ColumnList<OrderItem> getOrderBy() {
		return orderBy;
	}

	@SuppressWarnings("unchecked")
	public void setOrderBy(ColumnList<? extends OrderItem> orderBy) {
		this.orderBy = orderBy == null ? new ColumnList<OrderItem>() : (ColumnList<OrderItem>) orderBy;
	}

	/** The LIMIT count, or -1. */
	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/** The OFFSET count, or -1. */
	/** The LIMIT as an expression node (a number literal), or null without LIMIT. */
	public AbstractSignatureNode getLimitNode() {
		return limit < 0 ? null : new LiteralValue(DataType.NUMBER, String.valueOf(limit));
	}

	/** The OFFSET as an expression node (a number literal), or null without OFFSET. */
	public AbstractSignatureNode getOffsetNode() {
		return offset < 0 ? null : new LiteralValue(DataType.NUMBER, String.valueOf(offset));
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** The query joined to this one with UNION, or null. */
	public Clause getUnion() {
		return union;
	}

	/** Whether the UNION keeps duplicate rows (UNION ALL). */
	public boolean isUnionAll() {
		return unionAll;
	}

	public void setUnion(Clause union, boolean all) {
		this.union = union;
		this.unionAll = all;
	}

	/** Whether the query selects "*" and nothing else. */
	public boolean isSelectAll() {
		return columns.size() == 1 && columns.get(0) instanceof SqlFunction
				&& (columns.get(0).getTable() == null || columns.get(0).getTable() == tableRef);
	}

	/** Adds select items. */
	public void addColumns(ColumnList<? extends Column> items) {
		columns.addAll(items);
	}

	/** Adds a table to FROM: the first one, or one joined with a comma. */
	public void addSource(TableName source) {
		TableRef2 table = source instanceof TableRef2 ? (TableRef2) source
				: new TableRef2(source.getCatalog(), source.getSchema(), source.getName(), source.getAlias());
		if (tableRef == null) {
			setTable(table);
		} else {
			addJoin(new JoinItem(JoinType.CROSS, table, null));
		}
	}

	/** Whether a table of FROM is a sub-query. */
	public boolean hasDerivedTables() {
		for (TableRef2 t : getTables()) {
			if (t.hasSubquery()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void copyFrom(JoinVisitable other) {
		super.copyFrom(other);
		if (other instanceof Clause) {
			Clause o = (Clause) other;
			distinct = o.distinct;
			top = o.top;
			joins = new ColumnList<JoinItem>(o.joins);
			groupBy = new ColumnList<AbstractSignatureNode>();
			for (AbstractSignatureNode g : o.groupBy) {
				groupBy.add((AbstractSignatureNode) g.clone());
			}
			having = o.having == null ? null : (Expression) o.having.clone();
			orderBy = new ColumnList<OrderItem>(o.orderBy);
			limit = o.limit;
			offset = o.offset;
			union = o.union == null ? null : (Clause) o.union.clone();
			unionAll = o.unionAll;
			joinNeeded = o.joinNeeded;
			joinNodes = new ColumnList<AbstractSignatureNode>(o.joinNodes);
		}
	}

	/** The SELECT statement as SQL. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(coreSql());
		for (Clause u = this; u.union != null; u = u.union) {
			sb.append(u.unionAll ? " UNION ALL " : " UNION ");
			String part = u.union.coreSql();
			boolean own = !u.union.orderBy.isEmpty() || u.union.limit >= 0 || u.union.offset >= 0;
			sb.append(own ? "(" + part + u.union.orderSql() + ")" : part);
		}
		return sb.append(orderSql()).toString();
	}

	/** The query up to HAVING. */
	private String coreSql() {
		StringBuilder sb = new StringBuilder("SELECT ");
		if (distinct) {
			sb.append("DISTINCT ");
		}
		if (top >= 0) {
			sb.append("TOP ").append(top).append(' ');
		}
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(columns.get(i).toSelectSql());
		}
		if (tableRef != null) {
			sb.append(" FROM ").append(tableSql(tableRef));
			for (JoinItem join : joins) {
				sb.append(' ').append(join.toString());
			}
		}
		if (where != null) {
			sb.append(" WHERE ").append(Column.sqlOf(where));
		}
		if (!groupBy.isEmpty()) {
			sb.append(" GROUP BY ");
			for (int i = 0; i < groupBy.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(Column.sqlOf(groupBy.get(i)));
			}
		}
		if (having != null) {
			sb.append(" HAVING ").append(Column.sqlOf(having));
		}
		return sb.toString();
	}

	/** ORDER BY, LIMIT and OFFSET. */
	private String orderSql() {
		StringBuilder sb = new StringBuilder();
		if (!orderBy.isEmpty()) {
			sb.append(" ORDER BY ");
			for (int i = 0; i < orderBy.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(orderBy.get(i).toString());
			}
		}
		if (limit >= 0) {
			sb.append(" LIMIT ").append(limit);
		}
		if (offset >= 0) {
			sb.append(" OFFSET ").append(offset);
		}
		return sb.toString();
	}
}
