/*
 * Rewrites parsed SELECT statements in place before they run, adding extra WHERE conditions for
 * tables that have criteria columns. executeQuery calls rewriteSelect, which collects every SELECT
 * clause and calls applyToTable for its main table and each joined table. applyToTable first
 * records the equality conditions already in the WHERE clause, then classifies and filters
 * candidates. It runs a CriteriaInjector that ANDs a freshly parsed condition into the clause.
 * criteriaByColumn and tableCounts are shared state for one rewrite, and both are reset once all
 * clauses are processed.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Adds additional criteria to the tables referenced by SELECT statements
 * before they are executed.
 */
public class CriteriaRewriter extends BaseMetadataContext {
	protected Connection2 connection;
	/**
	 * Equality and IN conditions found in the current WHERE clause, keyed by filter key in lower
	 * case; cleared before each SELECT clause.
	 */
	protected Hashtable<String, FilterClause> criteriaByColumn = new Hashtable<String, FilterClause>();
	/**
	 * Per-table limit on how many criteria columns may apply, keyed by lower-case table name; a
	 * table with no entry allows one.
	 */
	protected Hashtable<String, Integer> tableCounts = new Hashtable<String, Integer>();

	/**
	 * Indicates whether or not only <tt>AND</tt> conditions should be considered
	 * when matching statements.
	 */
	public boolean andOnly = false;

	/**
	 * The connection must be a Connection2, or the cast throws ClassCastException.
	 */
	public CriteriaRewriter(DbConnection connection0, MetadataReader reader) {
		super(connection0, reader);
		this.connection = (Connection2) connection0;
	}

	@Override
	public ResultSetWrapper executeQuery(QueryRequest e, ColumnList2 columns, int fetchCount) throws Exception {
		QueryStatement statement = e.getStatement();

		if (connection.isCriteriaDisabled()) {
			return super.executeQuery(e, columns, fetchCount);
		}
		// The statement object is changed in place, so the caller's statement carries the added
		// conditions after this returns.
		rewriteSelect(statement);
		return super.executeQuery(e, columns, fetchCount);
	}

	/**
	 * Statements other than SELECT pass through untouched, and so do clauses without a FROM table.
	 */
	public void rewriteSelect(QueryStatement statement) throws SqlException {
		if (statement.getParsedStatement().getType() == StatementType.SELECT) {
			SelectCollector collector = new SelectCollector(statement.getParsedStatement());
			ArrayList<Clause> selects = collector.collectSelects();

			for (Clause select : selects) {
				// Reset per clause so conditions from one clause do not count as criteria already
				// present in another.
				criteriaByColumn = new Hashtable<String, FilterClause>();

				if (select.getTable() != null) {
					applyToTable(select, select.getTable().getName(), select.getTable().getAlias());

					for (JoinItem join : select.getJoins()) {
						applyToTable(select, join.getTable().getName(), join.getTable().getAlias());
					}
				}
			}
			criteriaByColumn = new Hashtable<String, FilterClause>();
			tableCounts = new Hashtable<String, Integer>();
		}
	}

	/**
	 * Gathers every Clause node in the statement, nested ones included, because visitNode keeps
	 * descending through super.visitNode after recording a node.
	 */
	private class SelectCollector extends ExpressionRule {
		private final ArrayList<Clause> selects = new ArrayList<Clause>();
		private final ParsedStatement query;

		public SelectCollector(ParsedStatement query) {
			this.query = query;
		}

		@Override
		protected boolean visitNode(JoinVisitable node) throws Exception {
			if (node instanceof Clause) {
				selects.add((Clause) node);
			}
			return super.visitNode(node);
		}

		public ArrayList<Clause> collectSelects() throws SqlException {
			try {
				visitStatement(query);
			} catch (Exception ex) {
				// Any failure during traversal is rethrown as SqlException carrying only the
				// original message.
				throw new SqlException("", StringUtils.getMessage(ex));
			}
			return selects;
		}
	}

	/**
	 * Existing conditions are collected before candidates are chosen, so selectCandidates can tell
	 * which criteria columns are already constrained. If getCandidates returns null or an empty
	 * list, nothing is injected.
	 */
	public void applyToTable(Clause select, String table, String alias) throws SqlException {
		if (select.getWhere() != null) {
			collectCriteria(select.getWhere(), alias);
		}

		ArrayList<CriteriaColumn> candidates = getCandidates(table);

		if (candidates != null && candidates.size() > 0) {

			candidates = selectCandidates(table, alias, candidates);
			int c = 0;

			ArrayList<CriteriaColumn> result = new ArrayList<CriteriaColumn>();

			for (CriteriaColumn candidate : candidates) {
				CriteriaKind kind = classify(candidate, connection);
				candidate.kind = kind;

				// Only the first LIST_OF_VALUES or SUBQUERY candidate is kept, and later ones of
				// either kind are dropped. Every CRITERIA and CONNECTION_PROPERTY candidate is
				// kept, and NONE is skipped.
				if (kind == CriteriaKind.LIST_OF_VALUES || kind == CriteriaKind.SUBQUERY) {
					if (c == 0) {
						result.add(candidate);
					}
					c++;
				} else if (kind != CriteriaKind.NONE) {
					result.add(candidate);
				}
			}

			for (CriteriaColumn candidate : result) {
				CriteriaInjector inj = new CriteriaInjector(connection, table, alias, candidate);
				inj.run(select);
			}
		}
	}

	/**
	 * Walks one SELECT clause and ANDs a single criteria condition into the first criteria
	 * expression it reaches after seeing the target table under the target alias.
	 */
	private class CriteriaInjector extends ExpressionRule {
		private boolean injected;
		private ArrayList<TableRef2> conditions = new ArrayList<TableRef2>();
		/**
		 * Subquery statements this injector created itself, skipped so the injected subquery is
		 * never rewritten again.
		 */
		private final ArrayList<JoinVisitable> visited = new ArrayList<JoinVisitable>();
		private final String table, alias;
		private final CriteriaColumn criteria;
		private final Connection2 connection;

		public CriteriaInjector(Connection2 connection, String table, String alias, CriteriaColumn criteria) {
			this.connection = connection;
			this.table = table;
			this.alias = alias;
			this.criteria = criteria;
		}

		public void run(JoinVisitable node) throws SqlException {
			try {
				visitNode(node);
			} catch (Exception ex) {
				throw new SqlException("", StringUtils.getMessage(ex));
			}
		}

		@Override
		protected boolean visitNode(JoinVisitable node) throws Exception {
			// Both the injected flag and the seen tables restart at every node, so each nested
			// node can receive its own condition.
			injected = false;
			conditions = new ArrayList<TableRef2>();

			if (visited.contains(node))
				return false;
			return super.visitNode(node);
		}

		@Override
		protected TableRef2 visitTable(TableRef2 visit) throws Exception {
			conditions.add(visit);
			return super.visitTable(visit);
		}

		@Override
		protected Expression visitExpression(Expression visit) throws Exception {
			// scope is inherited from ExpressionRule; injection happens only for criteria
			// expressions, at most once per node.
			if (scope == ExpressionScope.CRITERIA && !injected && hasMatchingCondition()) {
				injected = true;
				Expression criteria = buildCriteriaQuery();
				if (criteria instanceof SubqueryExpression) {
					visited.add(((SubqueryExpression) criteria).getStatement());
				}

				// With no existing condition the new one replaces null; otherwise the result is
				// (existing AND criteria).
				visit = visit == null ? criteria : new LogicalExpr(visit, LogicalOp.And, criteria);
			}
			return super.visitExpression(visit);
		}

		private boolean hasMatchingCondition() {
			boolean result = false;
			for (TableRef2 c : conditions) {
				// The name and the alias must both match, ignoring case; a null alias on both
				// sides is treated as a match only if equalsIgnoreCase accepts two nulls.
				result |= StringUtils.equalsIgnoreCase(c.getName(), table) && StringUtils.equalsIgnoreCase(c.getAlias(), alias);
			}
			return result;
		}

		// Doubles single quotes so a value stays inside its SQL string literal.
		private String quote(String value) {
			return value == null ? null : value.replace("'", "''");
		}

		/**
		 * Builds a whole SELECT text only so the parser can resolve the table and alias, then
		 * keeps just its WHERE expression. For example, table orders, alias o, column region and
		 * values {"a","b"} give "Select * From orders AS o WHERE o.region IN ('a','b')".
		 */
		private Expression buildCriteriaQuery() throws Exception {
			StringBuilder template = new StringBuilder();
			String source = !StringUtils.isNullOrEmpty(alias) ? table + " AS " + alias : table;

			if (criteria.kind == CriteriaKind.CRITERIA) {
				// For CRITERIA, the candidate's defaultValue is appended verbatim through
				// placeholder {4}, so it must itself be valid trailing SQL such as a WHERE clause.
				template.append("Select * From ").append(source).append(" {4}");
			} else if (criteria.kind == CriteriaKind.CONNECTION_PROPERTY) {
				template.append("Select * From ").append(source).append(" WHERE {0}.{1} = '")
						.append(quote(connection.getProperty(criteria.connectionProperty))).append("'");
			} else if (criteria.kind == CriteriaKind.LIST_OF_VALUES) {
				template.append("Select * From ").append(source).append(" WHERE {0}.{1} IN (");
				for (int i = 0; i < criteria.values.length; i++) {
					template.append(i == 0 ? "" : ",").append("'").append(quote(criteria.values[i])).append("'");
				}
				template.append(")");
			} else if (criteria.kind == CriteriaKind.SUBQUERY) {
				template.append("Select * From ").append(source)
						.append(" WHERE {0}.{1} IN (SELECT {2}.{3} FROM {2} {4})");
			}

			// Placeholders are {0} alias or table name, {1} criteria column, {2} criteria table,
			// {3} subquery column, and {4} default value or nothing when it is null.
			String statement = StringUtils.format(template.toString(),
					new String[] { !StringUtils.isNullOrEmpty(alias) ? alias : table, criteria.column, criteria.table, criteria.subqueryColumn,
							StringUtils.defaultIfNull(criteria.defaultValue, "") });

			ParsedStatement parsed = ParsedStatement.parse(statement);

			// Table aliases are resolved against the connection so the returned expression refers
			// to the same names as the statement it is merged into.
			parsed.normalizeWith(Rules.of(new String[] { "ResolveTableAlias" }), new ConnectionRuleContext(connection));

			return parsed.getSelect().getWhere();
		}

	}

	public enum CriteriaKind {
		NONE, CRITERIA, CONNECTION_PROPERTY, LIST_OF_VALUES, SUBQUERY
	}

	/**
	 * Describes one criteria column; classify fills kind from which of table, connectionProperty,
	 * values and subqueryColumn are set.
	 */
	public class CriteriaColumn {
		public String column,table,subqueryColumn,connectionProperty, defaultValue;
		public String[] values;
		public CriteriaKind kind;

		public CriteriaColumn(String column, String table, String subqueryDefColumn, String defaultValue) {
			this(column, table, subqueryDefColumn, null, defaultValue);
		}

		public CriteriaColumn(String column, String table, String subqueryDefColumn) {
			this(column, table, subqueryDefColumn, null, null);
		}

		public CriteriaColumn(String column, String table, String subqueryDefColumn, String connectionProperty, String defaultValue) {
			this.column = column;
			this.table = table;
			this.subqueryColumn = subqueryDefColumn;
			this.connectionProperty = connectionProperty;
			this.defaultValue = defaultValue;
		}

		public void setValues(String[] values) {
			this.values = values;
		}
	}

	/**
	 * Walks a WHERE expression and records each col = value or col IN (...) predicate, with the
	 * column on either side, into criteriaByColumn. With andOnly set, OR branches are not
	 * descended into. Negated subexpressions are ignored, and a later predicate on the same key
	 * overwrites an earlier one.
	 */
	public boolean collectCriteria(AbstractSignatureNode e, String alias) {

		if (e instanceof LogicalExpr) {
			LogicalExpr le = (LogicalExpr) e;
			if (!andOnly || le.getOperator() == LogicalOp.And) {
				collectCriteria(le.getLeft(), alias);
				collectCriteria(le.getRight(), alias);
			}
		} else if (e instanceof NegatedBooleanExpression) {
			// A negated condition does not restrict the column to the criteria value.
			return false;
		} else if (e instanceof BinaryPredicate) {
			BinaryPredicate predicate = (BinaryPredicate) e;
			ComparisonOperator op = predicate.getOperator();
			if (isEquality(op)) {
				ColumnRef column = null;
				AbstractSignatureNode value = null;
				if (predicate.getLeft() instanceof ColumnRef) {
					column = (ColumnRef) predicate.getLeft();
					value = predicate.getRight();

				} else if (predicate.getRight() instanceof ColumnRef) {
					column = (ColumnRef) predicate.getRight();
					value = predicate.getLeft();
				}

				if (column != null && value != null) {
					FilterClause filter = new FilterClause();
					filter.setColumn(column.getColumnName());
					filter.setValue(value.getOwner().asString((String) null));
					filter.setTableRef(column.getTableRef());
					filter.setOperator(op);
					criteriaByColumn.put(filter.getKey().toLowerCase(), filter);
				}
			}
		}
		return false;
	}

	public boolean isEquality(ComparisonOperator op) {
		if (op == ComparisonOperator.EQUAL || op == ComparisonOperator.IN)
			return true;
		return false;
	}

	/**
	 * Returns the criteria columns for the given table; none by default.
	 */
	public ArrayList<CriteriaColumn> getCandidates(String table) throws SqlException {
		return null;
	}

	/**
	 * Treats a column as already constrained if a recorded filter exists for it and either has no
	 * table reference or references this alias, ignoring case.
	 */
	private boolean hasCriteria(String alias, String column) {
		FilterClause filter = criteriaByColumn.get(StringUtils.defaultIfNull(column, "").toLowerCase());
		if (filter == null) {
			return false;
		} else if (filter.getTableRef() != null) {
			return StringUtils.equalsIgnoreCase(filter.getTableRef().getAlias(), alias);
		}
		return true;
	}

	/**
	 * Counts accumulate across calls; for example, adding 2 and then 1 for "Orders" stores 3 under
	 * "orders".
	 */
	public void addTableCount(String table, int count) {
		table = table.toLowerCase();
		int c = 0;
		if (tableCounts.containsKey(table))
			c = tableCounts.get(table);
		tableCounts.put(table, c + count);
	}

	/**
	 * Checks are applied in priority order: an empty table gives CRITERIA, a non-empty connection
	 * property value gives CONNECTION_PROPERTY, non-empty values give LIST_OF_VALUES, and a
	 * subquery column gives SUBQUERY. A connection property whose value is null or empty falls
	 * through to the later checks.
	 */
	private static CriteriaKind classify(CriteriaColumn candidate, Connection2 connection) {
		if (StringUtils.isNullOrEmpty(candidate.table))
			return CriteriaKind.CRITERIA;
		if (candidate.connectionProperty != null) {
			if (!StringUtils.isNullOrEmpty(connection.getProperty(candidate.connectionProperty))) {
				return CriteriaKind.CONNECTION_PROPERTY;
			}
		}
		if(candidate.values != null && candidate.values.length > 0) {
			return CriteriaKind.LIST_OF_VALUES;
		}

		if (!StringUtils.isNullOrEmpty(candidate.subqueryColumn))
			return CriteriaKind.SUBQUERY;
		return CriteriaKind.NONE;
	}

	/**
	 * Columns already constrained by the query use up the table's allowance first, and the
	 * remaining slots go to unconstrained candidates in list order. With the default allowance of
	 * 1 and none constrained, only the first candidate is returned. With one already constrained,
	 * none is returned.
	 */
	private ArrayList<CriteriaColumn> selectCandidates(String table, String alias, ArrayList<CriteriaColumn> candidates) {
		ArrayList<CriteriaColumn> result = new ArrayList<CriteriaColumn>();

		int c = 0;
		int maxTablesAllowed = 1;
		if (tableCounts.containsKey(table.toLowerCase())) {
			maxTablesAllowed = tableCounts.get(table.toLowerCase());
		}

		for (CriteriaColumn candidate : candidates) {
			if (hasCriteria(alias, candidate.column)) {
				c += 1;
			}
		}

		for (CriteriaColumn candidate : candidates) {
			if (!hasCriteria(alias, candidate.column) && c < maxTablesAllowed) {
				result.add(candidate);
				c += 1;
			}
		}
		return result;
	}

}
