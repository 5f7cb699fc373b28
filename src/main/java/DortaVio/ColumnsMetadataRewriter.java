/*
 * Expression rule that folds constant expressions into literals, resolving and evaluating them
 * through the connection's metadata and one shared query context. In COLUMNS mode it also runs row
 * subqueries once, replacing each with a boolean literal for whether it returned rows. It also
 * wraps constant select-list items in aliased subquery nodes. Anything it cannot fold goes to the
 * base rule.
 */
package DortaVio;

/** Replaces constant expressions with literal values while rewriting COLUMNS queries.
 */
public class ColumnsMetadataRewriter extends ExpressionRule {

	private final Connection2 database;
	private QueryContext executor;
	private AbstractSignatureNodeMetadata metadata;

	public ColumnsMetadataRewriter(Connection2 database) {
		this.database = database;
		// Built once and reused for every function lookup and evaluation in resolveConstant.
		this.executor = new BasicQueryContext(database, new TableRef2("dummy"), null, null);
		this.metadata = database.getMetadata();
	}

	@Override
	protected AbstractSignatureNode rewriteStatement(AbstractSignatureNode src) throws Exception {
		if (src instanceof ColumnSpec2 || src instanceof SqlParameter || src instanceof VariableRef) {
			LiteralValue res = resolveConstant(src);
			if (res != null)
				return res;
		} else if (src instanceof RowExpression && mode == RewriteMode.COLUMNS) {
			Clause subquery = ((RowExpression)src).getSource();
			if (subquery != null) {
				ExpressionFormatter exw = ExpressionFormatter.create();
				exw.getOptions().setCompact(true);
				exw.append((SqlElement) subquery);
				String sql = exw.getText();

				QueryCompiler query = new QueryCompiler();
				// The subquery is rendered to compact SQL and compiled afresh. For example, one
				// returned row gives the literal true and no rows gives false.
				AbstractQueryObject querySql = query.compile(this.database, 1, sql);
				QueryObject oq = querySql.execute((ColumnList2)null);
				if (oq.hasRows())
					return new LiteralValue(DataType.BOOLEAN, "true");
				else
					return new LiteralValue(DataType.BOOLEAN, "false");
			}

		}

		return super.rewriteStatement(src);
	}

	@Override
	protected Column rewriteQuery(Column src) throws Exception {
		if (mode == RewriteMode.COLUMNS) {
			if (src instanceof ColumnRef) {
				ColumnRef ref = (ColumnRef)src;
				AbstractSignatureNode refSql = ref.getExpression();
				// Only references whose expression is a ColumnSpec2 are rebuilt; the table and
				// column names are kept and only the expression is rewritten.
				if (refSql != null && refSql instanceof ColumnSpec2)
					return new ColumnRef(ref.getTableName(), ref.getColumnName(), rewriteStatement(refSql));
			} else if (src instanceof ColumnSpec2 || src instanceof SqlParameter) {
				LiteralValue res = resolveConstant(src);
				if (res != null)
					return new SqlSubquery(src.getAlias(), res);
			}
		}

		return super.rewriteQuery(src);
	}

	/** Transforms specified expression into constant if possible
	 *
	 */
	private LiteralValue resolveConstant(AbstractSignatureNode expr) throws Exception {
		TypeResolver descriptor = this.metadata.resolve(expr);
		boolean constant;
		// Parameters and variables are constant when the resolver says so. ColumnSpec2 must also
		// resolve to a non-aggregate, deterministic function; a failed function lookup leaves it
		// non-constant.
		if (!(expr instanceof ColumnSpec2)) {
			if (!(expr instanceof SqlParameter) && !(expr instanceof VariableRef))
				constant = false;
			else
				constant = descriptor.isConstant();
		} else {
			FunctionDef functionInfo = null;
			try {
				functionInfo = descriptor.getFunction(this.executor);
			} catch (Exception err) {
			}
			constant = functionInfo != null && !functionInfo.isAggregate() && functionInfo.isDeterministic() && descriptor.isConstant();
		}

		if (constant) {
			try {
				// Any failure while evaluating or typing the value makes the method return null,
				// so callers fall through to the base rule.
				Object val = descriptor.evaluate(this.executor, null);
				TypeDescriptor typeInfo = descriptor.getType(this.executor);
				Range range = new Range(typeInfo.dataType, val, database.getTypeSettings());
				return new LiteralValue(range);
			} catch (Exception e1) {
				// the value could not be resolved
			}
		}

		return null;
	}
}
