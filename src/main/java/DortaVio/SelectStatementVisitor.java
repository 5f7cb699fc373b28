package DortaVio;

/**
 * Runs a SELECT against a source by visiting its parts: the WHERE condition, the ORDER BY items
 * and the select items are offered to the source one by one, each part it accepts is applied to
 * the source's query ({@link #applyExpression}), and the result is made from what was applied.
 */
public abstract class SelectStatementVisitor {

	/** The connection whose tables the statements read. */
	protected DbConnection schema;

	/** Carries a failure of a visit out of the visiting methods, which do not throw. */
	private static final class VisitFailure extends RuntimeException {
		private static final long serialVersionUID = 1L;

		VisitFailure(Exception cause) {
			super(cause);
		}
	}

	protected SelectStatementVisitor() {
	}

	protected SelectStatementVisitor(DbConnection schema) {
		this.schema = schema;
	}

	public DbConnection getSchema() {
		return schema;
	}

	public void setSchema(DbConnection schema) {
		this.schema = schema;
	}

	/** Runs a statement: a SELECT is visited, any other statement is refused. */
	public QueryResult execute(QueryStatement statement) throws Exception {
		ParsedStatement parsed = statement.getParsed();
		if (parsed.getError() != null) {
			throw parsed.getError();
		}
		QueryBuilder select = parsed.getSelect();
		if (select == null) {
			throw new SqlException("SQL", "Only SELECT statements can be run here: " + parsed + ".");
		}
		try {
			return onSelectRequest(select);
		} catch (VisitFailure e) {
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Visits a SELECT: offers the WHERE condition, each ORDER BY item and each select item to the
	 * source, applies the parts it accepts, and gives the result of the query.
	 */
	protected QueryResult onSelectRequest(Clause token) {
		try {
			Expression where = token.getWhere();
			if (where != null && acceptsWhere(where)) {
				applyExpression(where, ClauseType.Where);
			}
			for (OrderItem item : token.getOrderBy()) {
				if (acceptsFromItem(item)) {
					applyExpression(item.getExpression(), ClauseType.OrderBy);
				}
			}
			for (Column column : token.getColumns()) {
				if (acceptsOrderItem(column)) {
					applyExpression(column, ClauseType.SelectListItem);
				}
			}
			return createResult(token);
		} catch (VisitFailure e) {
			throw e;
		} catch (Exception e) {
			throw new VisitFailure(e);
		}
	}

	/** Whether the source takes the WHERE condition as a whole; the base takes none. */
	protected boolean acceptsWhere(AbstractSignatureNode token) {
		return false;
	}

	/** Whether the source can sort by an ORDER BY item: the base takes items that are plain columns. */
	protected boolean acceptsFromItem(OrderItem token) {
		return isPlainColumn(token.getExpression());
	}

	/** Whether the source can give a select item: the base takes plain columns and "*". */
	protected boolean acceptsOrderItem(Column token) {
		return token instanceof SqlFunction || isPlainColumn(token);
	}

	/** A column of a table, not an expression standing in a column's place. */
	protected static boolean isPlainColumn(AbstractSignatureNode node) {
		if (!(node instanceof ColumnRef)) {
			return false;
		}
		AbstractSignatureNode value = ((ColumnRef) node).getExpression();
		return value == null || value == node;
	}

	/** Applies a part of the statement the source accepted to the source's query. */
	protected abstract void applyExpression(AbstractSignatureNode expression, ClauseType clause);

	/** The result of the query, with the accepted parts applied. */
	protected abstract QueryResult createResult(Clause query) throws Exception;
}
