package DortaVio;

/**
 * A rewrite rule over a whole statement: it walks the queries of the
 * statement, their tables, join conditions and WHERE criteria, and lets
 * the subclass replace any of them. Every hook returns its input unchanged
 * unless a subclass overrides it.
 */
public abstract class ExpressionRule extends ExpressionRewriter {

	/** The clause being walked. */
	protected Enum<?> clause = ClauseKind.NONE;

	/** The scope of the expression being walked. */
	protected ExpressionScope scope = ExpressionScope.NONE;

	/** The database whose names the rule rewrites, or null. */
	protected AbstractDbAccess access;

	/** Whether catalog names are kept. */
	protected boolean catalogSpecific;

	/** Whether schema names are kept. */
	protected boolean schemaSpecific;

	protected ExpressionRule() {
	}

	protected ExpressionRule(AbstractDbAccess access, boolean catalogSpecific, boolean schemaSpecific) {
		this.access = access;
		this.catalogSpecific = catalogSpecific;
		this.schemaSpecific = schemaSpecific;
	}

	/** Applies the rule to a parsed statement. */
	public void apply(ParsedStatement statement) throws Exception {
		visitStatement(statement);
	}

	/** Walks the root node of a parsed statement. */
	protected void visitStatement(ParsedStatement statement) throws Exception {
		JoinVisitable root = statement.getStatement();
		if (root != null)
			visitNode(root);
	}

	/**
	 * Walks a node: for a query, its table, its joins and its criteria.
	 *
	 * @return true when the node was walked.
	 */
	protected boolean visitNode(JoinVisitable node) throws Exception {
		if (!(node instanceof Clause))
			return false;
		Clause query = (Clause) node;
		if (query.getTable() != null) {
			TableRef2 table = visitTable(query.getTable());
			if (table != query.getTable())
				query.setTable(table);
		}
		if (query.getJoins() != null) {
			for (JoinItem join : query.getJoins()) {
				if (join.getTable() != null) {
					TableRef2 joinTable = visitTable(join.getTable());
					if (joinTable != join.getTable())
						join.setTable(joinTable);
				}
			}
		}
		Expression where = query.getWhere();
		if (where != null) {
			Enum<?> oldClause = clause;
			ExpressionScope oldScope = scope;
			clause = ClauseKind.CRITERIA;
			scope = ExpressionScope.CRITERIA;
			Expression rewritten = visitExpression(where);
			if (rewritten != where)
				query.setWhere(rewritten);
			clause = oldClause;
			scope = oldScope;
		}
		return true;
	}

	/** Visits a table of a query. */
	protected TableRef2 visitTable(TableRef2 table) throws Exception {
		return table;
	}

	/** Visits a criteria expression: rewrites its conditions. */
	protected Expression visitExpression(Expression expression) throws Exception {
		Expression e = visit(expression);
		e = rewriteExpression(e);
		return rewriteCondition(e);
	}

	/** Visits one expression. */
	protected Expression visit(Expression expression) throws Exception {
		return expression;
	}

	/** Rewrites a criteria expression through the expression rewriter. */
	protected Expression rewriteExpression(Expression expression) throws Exception {
		return rewriteCriteria(expression);
	}

	/** Rewrites one condition. */
	protected Expression rewriteCondition(Expression condition) throws Exception {
		return condition;
	}

	/** Rewrites a node of the statement. */
	protected AbstractSignatureNode rewriteStatement(AbstractSignatureNode node) throws Exception {
		return node;
	}

	/** Rewrites a column of the statement. */
	protected Column rewriteStatement(Column column) throws Exception {
		return column;
	}

	/** Rewrites a node of an expression. */
	protected AbstractSignatureNode rewriteNode(AbstractSignatureNode node) throws Exception {
		return node;
	}

	/** Rewrites a column of a query's select list. */
	protected Column rewriteQuery(Column column) throws Exception {
		return column;
	}

	/** Rewrites a function call. */
	protected Column rewriteFunction(Column function) throws Exception {
		return function;
	}

	/** Rewrites a table name. */
	protected TableName rewriteIdentifier(TableName name) throws Exception {
		return name;
	}

	/** Rewrites a column definition. */
	protected ColumnMeta2 rewriteColumnDefinition(ColumnMeta2 definition) throws Exception {
		return definition;
	}
}
