/*
 * Checks a SELECT statement against a pushdown context while the inherited visitor walks it,
 * deciding which WHERE, FROM and ORDER BY parts the context accepts. execute runs one statement at
 * a time per object. After the walk, it rethrows any error that onSelectRequest captured, so a
 * failure surfaces only once the visit has finished.
 */
package DortaVio;

public abstract class SelectHandler extends SelectStatementVisitor {

	protected SelectPushdownContext context;

	protected ResultColumnList command;

	protected Exception pendingError;

	public abstract void prepare() throws SqlException;

	@Override
	public QueryResult execute(QueryStatement statement) throws Exception {
		synchronized (this) {
			pendingError = null;
			QueryResult result = super.execute(statement);
			if (pendingError != null) {
				throw pendingError;
			}
			return result;
		}
	}

	@Override
	protected QueryResult onSelectRequest(Clause token) {
		try {
			// command is already set when prepare() runs, and context is first used after
			// prepare() returns. Any exception is stored for execute instead of stopping the
			// visit.
			command = ColumnCatalog.resolveColumns(schema, token.getSource());
			prepare();
			context.setColumns(command);
			context.setStatementType(StatementType.SELECT);
			context.setSource(token.getSource());
			context.setClause(token);
		} catch (Exception e) {
			pendingError = e;
		}
		return super.onSelectRequest(token);
	}

	@Override
	protected boolean acceptsWhere(AbstractSignatureNode token) {
		if (context == null) {
			return false;
		}
		boolean result;
		try {
			result = context.checkWhere(token, null, false);
			// When the context rejects the WHERE clause, the WHERE mappings are applied here
			// instead. An exception during either the check or the apply marks the clause as
			// rejected.
			if (!result) {
				applyClause(ClauseType.Where);
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	@Override
	protected boolean acceptsFromItem(OrderItem token) {
		if (context == null) {
			return false;
		}
		// Both the inherited check and the context must accept the item; a null context or any
		// exception rejects it.
		try {
			if (!super.acceptsFromItem(token)) {
				return false;
			}
			return context.checkFromItem(token);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected boolean acceptsOrderItem(Column token) {
		if (context == null) {
			return false;
		}
		try {
			if (!super.acceptsOrderItem(token)) {
				return false;
			}
			return context.checkOrderItem(token);
		} catch (Exception e) {
			return false;
		}
	}

	protected void applyClause(ClauseType clauseType) {
		for (ClauseMapping mapItem : context.getMappings()) {
			if (mapItem.clauseType == clauseType) {
				// unwrap the operand before applying it
				if (mapItem.expression instanceof BinaryPredicate) {
					BinaryPredicate token = (BinaryPredicate) mapItem.expression;
					// The unwrapped operand is written back into the mapping itself, so it stays
					// unwrapped for later calls.
					if (token instanceof CompoundPredicate || token.getOperand() instanceof ParameterNode) {
						mapItem.expression = token.getOperand();
					}
				}
				applyExpression(mapItem.expression, clauseType);
			}
		}
	}

}
