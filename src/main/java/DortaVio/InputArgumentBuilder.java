package DortaVio;

import java.util.Hashtable;

/**
 * Builds the input arguments a script gets for a statement: the values the WHERE condition sets
 * its columns to (column = value, under AND) and the values an INSERT or UPDATE gives its columns,
 * by column name. A value given as a parameter is taken from the parameters of the statement; a
 * parameter without a value is an error unless the inputs are optional.
 */
class InputArgumentBuilder {
	private final Connection2 connection;
	private boolean optional = false;

	InputArgumentBuilder(Connection2 connection) {
		this.connection = connection;
	}

	/** Whether an input whose parameter has no value is left out rather than an error. */
	void setOptional(boolean optional) {
		this.optional = optional;
	}

	Hashtable build(QueryStatement statement, ColumnList2 parameters) throws SqlException {
		Hashtable arguments = new Hashtable();
		ParsedStatement parsed = statement.getParsedStatement();
		if (parsed == null) {
			return arguments;
		}
		if (parsed.getInsert() != null || parsed.getUpdate() != null || parsed.getUpsert() != null) {
			for (Column column : parsed.getColumns()) {
				put(arguments, column.getName(), column.getValue(), parameters);
			}
		}
		collect(arguments, parsed.getWhere(), parameters);
		return arguments;
	}

	private void collect(Hashtable arguments, AbstractSignatureNode node, ColumnList2 parameters) throws SqlException {
		if (node instanceof LogicalExpr) {
			LogicalExpr expression = (LogicalExpr) node;
			if (expression.getOperator() == LogicalOp.Or) {
				return;
			}
			collect(arguments, expression.getLeft(), parameters);
			collect(arguments, expression.getRight(), parameters);
		} else if (node instanceof BinaryPredicate) {
			BinaryPredicate predicate = (BinaryPredicate) node;
			if (predicate.getOperator() != ComparisonOperator.EQUAL) {
				return;
			}
			if (predicate.getLeft() instanceof Column && !(predicate.getLeft() instanceof SqlParameter)) {
				put(arguments, ((Column) predicate.getLeft()).getName(), predicate.getRight(), parameters);
			} else if (predicate.getRight() instanceof Column && !(predicate.getRight() instanceof SqlParameter)) {
				put(arguments, ((Column) predicate.getRight()).getName(), predicate.getLeft(), parameters);
			}
		}
	}

	private void put(Hashtable arguments, String name, AbstractSignatureNode value, ColumnList2 parameters)
			throws SqlException {
		if (name == null || !(value instanceof LiteralValue)) {
			return;
		}
		LiteralValue literal = (LiteralValue) value;
		if (!literal.isParameter()) {
			if (literal.getValue() != null) {
				arguments.put(name, literal.getValue());
			}
			return;
		}
		Param parameter = ColumnCatalog.findVariable(parameters, literal);
		if (parameter != null && parameter.getValue() != null) {
			arguments.put(name, this.connection.getOutputConverter().format(parameter.getValue()));
		} else if (!this.optional) {
			throw new SqlException("SqlException", "No value was given for the parameter " + literal.getParameterName() + ".");
		}
	}
}
