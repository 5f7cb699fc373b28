package DortaVio;

import java.util.Hashtable;
import java.util.Vector;

/**
 * SqlQueryTranslator builds HTTP requests for Cosmos DB from a SQL DOM model.
 */
public class SqlQueryTranslator {
	private Vector<Projection> selectItems = new Vector<Projection>();
	private Vector<FilterClause> filters = new Vector<FilterClause>();
	private Vector<Projection> groupByItems = new Vector<Projection>();
	private JoinVisitable statement;
	private StatementType operation;
	private ResultColumnList schema;
	private Boolean postRequired = false;
	private Boolean hasWildcard = false;
	/**
	 * Set when the id field gets a value a second time, from WHERE or from an inserted column. It
	 * cancels the single id lookup in prepareSelect.
	 */
	private Boolean idConflict = false;
	private String httpMethod;
	private Integer top;
	private String documentId;
	private String body;
	private String idField;
	private IdFilter idFilter;
	private String partitionKey;
	private String continuation;
	private boolean hasAggregate;
	private boolean hasOrderBy;
	private boolean caseSensitive;
	
	public SqlQueryTranslator(JoinVisitable stmt, StatementType operation, ResultColumnList schema) {
		this.statement = stmt;
		this.operation = operation;
		this.schema = schema;
	}

	boolean isAggregate() {
		return hasAggregate;
	}

	IdFilter getIdFilter() {
		return idFilter;
	}

	Vector<Projection> getSelectItems() {
		return selectItems;
	}

	public Vector<Projection> getGroupByItems() {
		return groupByItems;
	}

	/**
	 * Returns document Id for requests where only one document is retrieved.
	 * @return Document ID.
	 */
	public String getDocumentId() {
		return documentId;
	}

	/**
	 * Returns filters associated with the query.
	 * @return Vector of filter clauses.
	 */
	public Vector<FilterClause> getFilters() {
		return filters;
	}
	
	/**
	 * Returns TOP value from the query.
	 * @return Top value from the query.
	 */
	public Integer getTop() {
		// Reports -1 whenever no id filter is held, otherwise the TOP read by prepareSelect.
		return idFilter == null ? -1 : top;
	}
	
	private void prepareSelect() throws SqlException {
		// The statement must be a QueryBuilder here; any other JoinVisitable fails this cast with
		// ClassCastException.
		top = ((QueryBuilder) statement).getTop();

		for (Column column : statement.getColumns()) {
			if (column instanceof SqlFunction && StringUtils.equalsText(statement.getTableName(), column.getQualifier())) {
				// Selection over the whole table, projected as *.
				hasWildcard = true;
				selectItems.add(new Projection("*", column));
				continue;
			}
			addSelectItem(column);
		}
		// Since && binds tighter than ||, the WHERE, addFilter, documentId and filter-count terms
		// form one group, and any later term alone selects POST. addFilter runs only when a WHERE
		// exists, and it fills filters, documentId and idFilter before the code below reads them.
		if (statement.getWhere() != null &&
			addFilter(statement.getWhere(), LogicalOp.Unknown, LogicalOp.Unknown) &&
			StringUtils.isEmpty(documentId) && 
			filters.size() > 0 || 
			!hasWildcard || 
			top > 0 || 
			statement.getTableName().contains(".") ||
			statement instanceof QueryBuilder) {
			// Send the query as a POST request without a document id.
			postRequired = true;
			documentId = null;
			httpMethod = "POST";
		} else {
			httpMethod = "GET";
		}
		
		// Runs after filter and column collection, so conflicts and aggregates found there are
		// seen.
		if (idConflict || hasAggregate) {
			// No single id lookup for aggregates or conflicting id filters.
			idFilter = null;
		} else {
			if (idFilter != null) {
				// Drop the filters on the id field.
				for (int i = 0; i < filters.size(); ++i) {
					if (StringUtils.equalsText(filters.get(i).getKey(), idField)) {
						filters.removeElementAt(i);
					}
				}
			}
		}
		
		// Grouping is read last; a non-column GROUP BY item throws after the method and filters
		// are already set.
		processOrderBy();
	}

	private void processOrderBy() throws SqlException {
		// Every GROUP BY node marks the query as ordered.
		for (AbstractSignatureNode node : ((QueryBuilder) statement).getGroupBy()) {
			addGroupByItem(node);
			hasOrderBy = true;
		}
	}
	
	private void buildInsertBody() throws SqlException {
		JsonBuilder updateBuilder = new JsonBuilder();
		// Null property lists select the builder mode of collectInsertValues.
		collectInsertValues(null, null, updateBuilder);
		body = updateBuilder.toString();
	}

	private void validateIdOnlyWrite() throws SqlException {
		if (statement.getWhere() != null) {
			addFilter(statement.getWhere(), LogicalOp.Unknown, LogicalOp.Unknown);
			// With an id field configured, the WHERE must yield a documentId from a _rid filter
			// and exactly two filters, or the write is rejected. Without a WHERE no check is made.
			if (!StringUtils.isEmpty(idField) &&
				(StringUtils.isEmpty(documentId) || filters.size() != 2)) {
				throw ErrorFactory2.create("500", "UPDATE/DELETE operations can be performed by specifying only the document id.", new Object[0]);
			}
		}
	}

	private boolean isPlainColumns(ColumnSpec2 spec) {
		// Only column references and literals count as plain; an empty argument list also returns
		// true.
		for (AbstractSignatureNode expr : spec.getArguments()) {
			if ((expr instanceof ColumnRef) || (expr instanceof LiteralValue)) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Column names go to the front and literals are appended with a leading space, so the
	 * arguments (name, 'x') give "name 'x'" in either order.
	 */
	private String buildExpressionText(BinaryPredicate predicate) {
		ColumnSpec2 cSpec = (ColumnSpec2)predicate.getLeft();
		StringBuilder sb = new StringBuilder();
		for (AbstractSignatureNode expr : cSpec.getArguments()) {
			if (expr instanceof LiteralValue) {
				String val = ((LiteralValue)expr).getText();
				sb.append(" ").append(val);
				continue;
			} else if (expr instanceof ColumnRef) {
				sb.insert(0, ((ColumnRef)expr).getName());
			}
		}
		return sb.toString();
	}

	/**
	 * Joins the IN values with ", ", so 1, 2 and 3 give "1, 2, 3"; no values give an empty string.
	 */
	private String joinValues(FilterTarget targetValue) {
		StringBuilder sb = new StringBuilder();
		if (targetValue.getValues().size() > 0) {
			for (String value : targetValue.getValues()) {
				if (sb.length() != 0) {
					sb.append(", ");
				}
				sb.append(value);
			}
		}
		return sb.toString();
	}

	/**
	 * Process record values in an insert/update/upsert record.
	 * @param targetPattern The properties the values are inserted into when no builder is given.
	 * @param toBeRemoved The properties from which the paths of the values are removed when no builder is given.
	 * @param builder JsonBuilder builder to parse fields into, or null to fill the property lists
	 * @throws SqlException Error in case a column is read-only or a non-value is specified
	 */
	void collectInsertValues(Vector<JsonProperty> targetPattern,
			Vector<JsonProperty> toBeRemoved, JsonBuilder builder) throws SqlException {
		for (Column column : statement.getColumns()) {
			String name = column.getName();
			// Schema lookup is by lower-cased name. Columns missing from the schema are still
			// written, under their own name and typed as string.
			ColumnInfo2 c = schema.hasColumn(name.toLowerCase()) ? 
				schema.getColumn(name.toLowerCase()) : null;

			if (c != null && c.isReadOnly()) {
				throw ErrorFactory2.create("500", "Column [{0}] could not be inserted/updated. This column is read-only.", new Object[]{name});
			}
			
			AbstractSignatureNode rval = column.getExpression();
			String colName = c != null ? c.getName() : 
				name;
			// Appending "" turns the separator into a String for contains; flattened names become
			// slash paths.
			if (colName.contains(SqlTranslator.separator + "")) {
				colName = SqlTranslator.buildPathExpression(colName, "/");
			}

			if (rval instanceof LiteralValue) {
				LiteralValue sqlLiteral = (LiteralValue) rval;
				String value = sqlLiteral.getText();
				
				if (c != null) {
					// Timestamp literals are reformatted using partitionKey, so setPartitionKey
					// must come before this call.
					if (c.getSqlType() == java.sql.Types.TIMESTAMP) {
						value = ClockProvider.parse(value).format(
								SqlTranslator.quoteTimestamp(partitionKey), true);
					}
				}

				// An inserted id column also sets the id filter; a second one keeps the first
				// value and only flags the conflict.
				if (StringUtils.equalsText(idField, name)) {
					if (idFilter == null) {
						idFilter = new IdFilter(value, c);
					} else {
						// The id was already set.
						idConflict = true;
					}
				}
				
				if (builder == null) {
					JsonProperty node = new JsonProperty();
					node.name = colName;
					node.path = ("/json/" + colName); 
					node.value = StringUtils.toJsonValue(value, caseSensitive);
					node.kind = resolveFieldKind(c, value);
					// The path is removed from toBeRemoved before insertion, so one property is
					// not both set and removed.
					PropertyTreeUtils.removeByPath(toBeRemoved, node.path);
					PropertyTreeUtils.insertNode(targetPattern, node, new String[] {"json"});
				} else {
					builder.put("/json/" + colName, value, toJsonType(c));
				}
			} else {
				// Any non-literal expression rejects the whole record.
				throw ErrorFactory2.create("500", "Currently we support inserting only value expressions.", new Object[0]);
			}
        }
	}

	/**
	 * Must stay in step with resolveFieldKind: numeric types give NUMBER, BOOLEAN gives BOOLEAN,
	 * everything else and an unknown column give STRING.
	 */
	private int toJsonType(ColumnInfo2 c) {
			if (c != null) {
				switch(c.getSqlType()) {
				case java.sql.Types.TINYINT:
				case java.sql.Types.BIGINT:
				case java.sql.Types.DECIMAL:
				case java.sql.Types.INTEGER:
				case java.sql.Types.SMALLINT:
				case java.sql.Types.FLOAT:
				case java.sql.Types.DOUBLE:
					return JsonType.NUMBER;
				case java.sql.Types.BOOLEAN:
					return JsonType.BOOLEAN;
				default:
					return JsonType.STRING;
				}
			}
			return JsonType.STRING;
	}

	private int resolveFieldKind(ColumnInfo2 c, String value) {
		
		// Array value.
		if (StringUtils.startsWith(value, "[", true)
				&& StringUtils.endsWith(value, "]", true)) {
			return 1;
		}
		
		// Object value.
		if (StringUtils.startsWith(value, "{", true)
				&& StringUtils.endsWith(value, "}", true)) {
			return 0;
		}

		// 3 for numbers, 4 for booleans, 2 for everything else.
		if (c != null) {
			switch(c.getSqlType()) {
			case java.sql.Types.TINYINT:
			case java.sql.Types.BIGINT:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				return 3;
			case java.sql.Types.BOOLEAN:
				return 4;
			default:
				return 2;
			}
		}

		return 2;
	}

	/**
	 * Adds a filter to the filter list of this query only if it can be translated from the SQL DOM model
	 * to filters that the Cosmos DB API can process.
	 * @param pred SQL predicate, which may be AND/OR logic separated or contain a specific rule.
	 * @return TRUE if the filter was added. FALSE if it could not be determined that the filter could be added.
	 */
	boolean addFilter(AbstractSignatureNode pred, LogicalOp leftOp, LogicalOp rightOp) {
		if (pred instanceof LogicalExpr) {
			LogicalExpr le = (LogicalExpr) pred;
			LogicalOp op = le.getOperator();
			// Index of the first filter this subtree adds, used to mark its grouping.
			int first = filters.size();
			boolean leftSuccess = addFilter(le.getLeft(), leftOp, op);
			boolean rightSuccess = false;

			// The right side is only tried for AND, or for OR when the left side was translated.
			if (op == LogicalOp.And ||
				(leftSuccess && op == LogicalOp.Or)) {
				rightSuccess = addFilter(le.getRight(), op, rightOp);
			}
			// The top-level call passes Unknown twice and is never wrapped. merge concatenates, so
			// a filter opening two nested groups holds "((". For a = 1 AND (b = 2 OR c = 3), the b
			// filter gets "(" and the c filter ")".
			if ((leftOp != LogicalOp.Unknown || rightOp != LogicalOp.Unknown) && filters.size() > first) {
				// A nested condition keeps its grouping: its first filter opens it, its last one closes it.
				filters.get(first).getProperties().merge("(", "(", String::concat);
				filters.lastElement().getProperties().merge(")", ")", String::concat);
			}
			
			// Both sides must succeed. An OR whose left side failed returns false with nothing
			// added from its right side, while filters already added by the left side stay.
			return rightSuccess && leftSuccess;
		} else if (pred instanceof NegatedBooleanExpression) {
			// The operand is still collected, but NOT itself is not translated.
			NegatedBooleanExpression expr = (NegatedBooleanExpression) pred;
			addFilter(expr.getInner(), leftOp, rightOp);
			// The caller sees the predicate as untranslated even though its operand's filters were
			// added.
			return false;
		} else {
			BinaryPredicate predicate = (BinaryPredicate) pred;
			ComparisonOperator op = predicate.getOperator();

			// LIKE, NOT IN, IS NOT and IS (other than PREDICT TRUE) are not translated.
			if (op == ComparisonOperator.LIKE || 
				op == ComparisonOperator.NOT_IN ||
					(op == ComparisonOperator.IS && 
							(predicate.getKeyword() == null || !predicate.getKeyword().equals("PREDICT TRUE"))) ||
					op == ComparisonOperator.IS_NOT) {
				return false;
			}

			FilterTarget values = new FilterTarget();
			FilterTarget targetValue = new FilterTarget();

			try {
				if (ColumnCatalog.resolve(predicate, values, targetValue, schema, op, SqlTranslator.internalNameKey)) {
					String value = targetValue.text;
					if (op == ComparisonOperator.IN) {
						// The IN values are joined into one value with ", " separators.
						value = joinValues(targetValue);
					} else {
						// Any non-IN comparison on _rid, not only equality, becomes the
						// documentId.
						if (StringUtils.equalsText(values.text, "_rid")) {
							documentId = value;
						}
					}

					if (StringUtils.equalsText(idField, values.text)) {
						// The id field accepts only equality, so IN on it throws here as well.
						if (op != ComparisonOperator.EQUAL) {
							throw ErrorFactory2.create("500", "Filter not supported. Please check the submitted fields.", new Object[0]);
						}

						if (idFilter == null) {
							// A second id comparison keeps the first value and flags the conflict.
							idFilter = new IdFilter(value, values.column);
						} else {
							idConflict = true;
						}
					}
					filters.add(new FilterClause(values.text, value, op, values.column, leftOp, rightOp));
					return true;
				}
				
				// When resolve fails, a left side that is not a function call is an error rather
				// than a skipped filter.
				if (!(predicate.getLeft() instanceof ColumnSpec2)) {
					throw ErrorFactory2.create("500", "Filter not supported. Please check the submitted fields.", new Object[0]);
				}
				ColumnSpec2 cSpec = (ColumnSpec2) predicate.getLeft();
				if (StringUtils.equalsText(cSpec.getName(), "expr")) {
					// The expr(...) arguments are sent as text.
					String leftText = buildExpressionText(predicate);
					String right = ((LiteralValue)predicate.getRight()).getText();

					filters.add(new FilterClause(leftText, right, op, values.column, leftOp, rightOp));
					return true;
				}
				if (!SqlTranslator.functionCategories().containsKey(cSpec.getName().toLowerCase())) {
					return false;
				}
				// C is the default alias for the queried table; an explicit alias that differs
				// from the table name replaces it.
				String tAlias = "C";
				TableRef2 table = statement.getTable();
				if (!StringUtils.equalsText(table.getAlias(), table.getName())) {
					// There is an alias
					tAlias = table.getAlias();
				}
				String f = "BUILTIN:" + SqlQueryBuilder.buildFunctionCall(cSpec, "", false, schema, 
						tAlias, true, new Hashtable(), new Hashtable());
				// a bare condition (the parser's "v = TRUE") is a PREDICT TRUE: no comparison is written
				boolean predictTrue = predicate.getOperand() != predicate || (predicate.getKeyword() != null && predicate.getKeyword().equals("PREDICT TRUE"));
				String cmp = predictTrue ? "" : 
					((LiteralValue)predicate.getRight()).getText();

				// A PREDICT TRUE condition is stored as IS, with an empty comparison value and no
				// column.
				filters.add(new FilterClause(f, cmp, predictTrue ? ComparisonOperator.IS : op, null, leftOp, rightOp));
				return true;
			} catch (SqlException e) {
				String msg = StringUtils.getMessage(e);
				// Unknown columns are passed through as raw text instead of failing. Any other
				// SqlException is swallowed and the predicate is reported as untranslated.
				if (msg.startsWith("Unrecognized column")) {
					AbstractSignatureNode left = ((BinaryPredicate)pred).getLeft();
					AbstractSignatureNode right = ((BinaryPredicate)pred).getRight();
					
					String ls = left instanceof ColumnRef ? ((ColumnRef)left).getName() : 
							left.toString();
					String rs = right instanceof ColumnRef ? ((ColumnRef)right).getName() : 
							right.toString();

					filters.add(new FilterClause(ls, rs, op, null, leftOp, rightOp));
					return true;
				}
			}
				
			return false;
		}
	}
	
	/**
	 * Function to determine whether a specific column from the SQL query can be added to
	 * the SELECT portion of the query.
	 * @param column Column to translate.
	 * @return TRUE if the column can be interpreted and added successfully.
	 */
	boolean addSelectItem(Column column) {
		if (column instanceof ColumnSpec2) {
			boolean rv = false;

			String name = column.getName();
			String alias = column.getAlias();
			
			// Known functions are added directly.
			if (SqlTranslator.functionCategories().containsKey(name.toLowerCase())) {
				// Known functions return at once, skipping the plain-argument check at the end.
				selectItems.add(new Projection(alias, column));
				return true;
			}
			
			// UDF call.
			if (StringUtils.startsWith(name.toLowerCase(), "udf.", true)) {
				selectItems.add(new Projection(alias, column));
				rv =  true;
			}

			// Aggregates mark the query, and prepareSelect then drops the id lookup.
			if (StringUtils.equalsText("COUNT", name) || 
					StringUtils.equalsText("COUNT_BIG", name)) {
				selectItems.add(new Projection(alias, column));
				rv = true;
				hasAggregate = true;
			}
			if (StringUtils.equalsText("MAX", name)) {
				selectItems.add(new Projection(alias, column));
				rv = true;
				hasAggregate = true;
			}
			if (StringUtils.equalsText("MIN", name)) {
				selectItems.add(new Projection(alias, column));
				rv = true;
				hasAggregate = true;
			}
			if (StringUtils.equalsText("SUM", name)) {
				selectItems.add(new Projection(alias, column));
				rv = true;
				hasAggregate = true;
			}
			if (StringUtils.equalsText("AVG", name)) {
				// These aggregates are not added and force false, even when a branch above
				// matched.
				rv = false;
			}
			if (StringUtils.equalsText("COUNT_DISTINCT", name)) {
				rv = false;
			}
			if (StringUtils.equalsText("STDEV", name)) {
				rv = false;
			}
			if (StringUtils.equalsText("STDEVP", name)) {
				rv = false;
			}
			if (StringUtils.equalsText("VAR", name)) {
				rv = false;
			}

			// Items added above stay in selectItems even when false is returned for non-plain
			// arguments.
			return rv && isPlainColumns((ColumnSpec2)column);
		} else if (column instanceof SqlNullLiteral) {
			return false;
		} else if (column instanceof SqlParameter) {
			return false;
		} else if (column instanceof SqlSubquery) {
			return false;
		} else if (column instanceof ColumnRef) {
			ColumnRef colRef = (ColumnRef) column;
			String qualifier = colRef.getQualifier();
			// Applies only when the bare name is unknown to the schema and the qualified path is
			// known. The table is cleared, leaving an unqualified reference.
			if (schema != null && !StringUtils.isNullOrEmpty(qualifier) && !schema.containsName(colRef.getName())
					&& schema.containsName(qualifier + SqlTranslator.separator + colRef.getName())) {
				// address.city: the qualifier is the object holding the field, the column is the flattened path
				String path = qualifier + SqlTranslator.separator + colRef.getName();
				colRef.setAlias(colRef.hasAlias() ? colRef.getAlias() : path);
				colRef.setName(path);
				colRef.setTable(null);
			}
			// Column references are always accepted. The projection is named after the column
			// name, possibly rewritten above, not after its alias.
			selectItems.add(new Projection(colRef.getName(), column));
			return true;
		}
		return false;
	}
	
	/**
	 * Getter of postRequired, which denotes whether an HTTP POST is required rather than a GET.
	 * @return TRUE if an HTTP POST is required rather than a GET for this translation.
	 */
	Boolean getPostRequired() {
		return postRequired;
	}

	void buildRequest() throws SqlException {
		// Any operation other than SELECT, INSERT or UPDATE is sent as DELETE.
		if (operation == StatementType.SELECT) {
			prepareSelect();
		} else if (operation == StatementType.INSERT) {
			buildInsertBody();
			httpMethod = "POST";
		} else if (operation == StatementType.UPDATE) {
			validateIdOnlyWrite();
			httpMethod = "PUT";
		} else {
			validateIdOnlyWrite();
			httpMethod = "DELETE";
		}
	}

	/**
	 * Getter for the HTTP method that the query translates into.
	 * @return HTTP method for the translated query.
	 */
	String getHttpMethod() {
		return httpMethod;
	}

	Boolean getHasWildcard() {
		return hasWildcard;
	}

	String getBody() {
		return body;
	}

	void setIdField(String idField) {
		this.idField = idField;
	}

	public String getPartitionKey() {
		return partitionKey;
	}

	public void setPartitionKey(String partitionKey) {
		this.partitionKey = partitionKey;
	}

	boolean isIdLookup() {
		// True when an id field is configured but no single id value was collected.
		return !StringUtils.isEmpty(idField) && idFilter == null;
	}

	/**
	 * Adds a grouping column.
	 * @return TRUE when the column was added.
	 * @throws SqlException if the item is not a plain column reference
	 */
	public boolean addGroupByItem(AbstractSignatureNode item) throws SqlException {
		// Only plain column references are accepted.
		if (item instanceof ColumnRef) {
			groupByItems.add(new Projection(((ColumnRef)item).getName(), (Column)item));
			return true;
		} else {
			throw ErrorFactory2.create("500", "Currently only normal columns are allowed in GROUP BY clause.", new Object[0]);
		}
	}

	public boolean isOrdered() {
		return hasOrderBy;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public String getContinuation() {
		return continuation;
	}

	public void setContinuation(String continuation) {
		this.continuation = continuation;
	}

	/**
	 * The single id value found in WHERE or in an inserted column, with its schema column, which
	 * may be null.
	 */
	class IdFilter {
		private String value;
		private ColumnInfo2 column;
		
		IdFilter(String value, ColumnInfo2 column) {
			this.value = value;
			this.column = column;
		}

		public String getValue() {
			return value;
		}

		public ColumnInfo2 getColumn() {
			return column;
		}
	}
	
	/**
	 * A SELECT or GROUP BY entry: its output name and the column it came from.
	 */
	class Projection {
		private String name;
		private Column expression;
		
		Projection(String name, Column expression) {
			this.name = name;
			this.expression = expression;
		}

		public String getName() {
			return name;
		}

		public Column getExpression() {
			return expression;
		}
	}
}
