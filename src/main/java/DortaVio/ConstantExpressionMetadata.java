package DortaVio;

import java.sql.Types;
import java.util.Locale;

/**
 * What a connection knows of the expressions of a statement outside a running query: whether
 * an expression is constant (literals, function calls on constants, session variables), the
 * function a call stands for, its value and its type. Values are computed with the engine's
 * evaluator and the functions registered on the connection.
 */
public class ConstantExpressionMetadata implements AbstractSignatureNodeMetadata {

	private final Connection2 connection;

	public ConstantExpressionMetadata(Connection2 connection) {
		this.connection = connection;
	}

	@Override
	public TypeResolver resolve(AbstractSignatureNode node) throws Exception {
		return new NodeResolver(node);
	}

	/** True when the node refers to no row, no subquery and no unbound parameter. */
	static boolean isConstant(AbstractSignatureNode node) {
		if (node == null || node instanceof SqlNullLiteral || node instanceof VariableRef)
			return true;
		if (node instanceof LiteralValue)
			return !((LiteralValue) node).isParameter();
		if (node instanceof ArrayLiteral) {
			for (AbstractSignatureNode v : ((ArrayLiteral) node).getValues())
				if (!isConstant(v))
					return false;
			return true;
		}
		if (node instanceof ColumnSpec2) {
			ColumnSpec2 f = (ColumnSpec2) node;
			if (EngineStage.containsAggregate(f))
				return false;
			for (AbstractSignatureNode a : f.getArguments())
				if (!isConstant(a))
					return false;
			return true;
		}
		if (node instanceof SqlParameter)
			return isConstant(((SqlParameter) node).getExpression());
		if (node instanceof BinaryPredicate) {
			BinaryPredicate p = (BinaryPredicate) node;
			return isConstant(p.getLeft()) && isConstant(p.getRight()) && isConstant(p.getEscape());
		}
		if (node instanceof LogicalExpr)
			return isConstant(((LogicalExpr) node).getLeft()) && isConstant(((LogicalExpr) node).getRight());
		if (node instanceof NegatedBooleanExpression)
			return isConstant(((NegatedBooleanExpression) node).getInner());
		// columns, subqueries and EXISTS depend on rows
		return false;
	}

	/** The function a call names: a function of the connection, a built-in macro, or what the context resolves. */
	FunctionDef functionOf(ColumnSpec2 call, QueryContext context) throws Exception {
		if (!call.isFunction())
			return null;
		String name = call.getFunctionName() == null ? "" : call.getFunctionName().toUpperCase(Locale.ROOT);
		FunctionDef def = connection == null ? null : connection.getFunctionRegistry(null).getFunction(name);
		if (def == null)
			def = MacroFunction.lookup(name);
		if (def == null && context != null)
			def = context.resolveExpression(call);
		if (def == null)
			throw new SqlException("SQL", "The function " + name + " is not supported.");
		return def;
	}

	/** The value of a constant expression. */
	Object evaluate(AbstractSignatureNode node) throws Exception {
		if (node instanceof SqlParameter)
			return evaluate(((SqlParameter) node).getExpression());
		if (node instanceof VariableRef)
			return variable((VariableRef) node).getValue();
		if (!isConstant(node))
			throw new SqlException("SQL", "The expression " + node + " is not a constant.");
		return EngineStage.evaluateConstant(connection, node);
	}

	/** The session variable a reference names (with or without its leading '@'). */
	private Param variable(VariableRef ref) throws SqlException {
		String name = ref.getName();
		if (connection != null) {
			for (Param p : connection.getVariables().params()) {
				String n = p.getName();
				if (n == null)
					continue;
				while (n.startsWith("@"))
					n = n.substring(1);
				if (n.equalsIgnoreCase(name))
					return p;
			}
		}
		throw new SqlException("SQL", "The variable @@" + name + " is not set.");
	}

	/** The JDBC type of a constant expression: the declared type where there is one, else the type of its value. */
	int typeOf(AbstractSignatureNode node, QueryContext context) throws Exception {
		if (node instanceof SqlParameter)
			return typeOf(((SqlParameter) node).getExpression(), context);
		if (node instanceof LiteralValue && ((LiteralValue) node).getType() != DataType.NULL)
			return ((LiteralValue) node).getSqlType();
		if (node instanceof VariableRef) {
			Param p = variable((VariableRef) node);
			if (p.getType() != Types.NULL && p.getType() != 0)
				return p.getType();
			return p.getValue() == null ? Types.VARCHAR : EngineStage.typeOfConstant(p.getValue());
		}
		if (node instanceof BinaryPredicate || node instanceof LogicalExpr || node instanceof NegatedBooleanExpression)
			return Types.BOOLEAN;
		Object value = evaluate(node);
		if (value != null)
			return EngineStage.typeOfConstant(value);
		if (node instanceof ColumnSpec2) {
			FunctionDef def = functionOf((ColumnSpec2) node, context);
			if (def != null && def.getReturnType() != Types.NULL && def.getReturnType() != 0)
				return def.getReturnType();
		}
		return Types.VARCHAR;
	}

	private final class NodeResolver implements TypeResolver {
		private final AbstractSignatureNode node;

		NodeResolver(AbstractSignatureNode node) {
			this.node = node;
		}

		@Override
		public boolean isConstant() {
			return ConstantExpressionMetadata.isConstant(node);
		}

		@Override
		public FunctionDef getFunction(QueryContext context) throws Exception {
			return node instanceof ColumnSpec2 ? functionOf((ColumnSpec2) node, context) : null;
		}

		@Override
		public Object evaluate(QueryContext context, RowBuilder row) throws Exception {
			return ConstantExpressionMetadata.this.evaluate(node);
		}

		@Override
		public TypeDescriptor getType(QueryContext context) throws Exception {
			int type = typeOf(node, context);
			DataTypeDefaults defaults = connection != null ? connection.getTypeDefaults() : null;
			if (defaults != null)
				return defaults.getDescriptor(type, -1, -1, -1);
			return new TypeDescriptor(type, -1, -1, -1);
		}
	}
}
