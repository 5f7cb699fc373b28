package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call of the engine's function evaluator: the call it comes from, the function's name
 * and its arguments. It is itself an argument of the call around it, of the type of its result.
 */
abstract class FunctionExpression implements FunctionArgument {

	private final ColumnSpec2 column;
	private final String name;
	private final List<FunctionArgument> arguments;

	protected FunctionExpression(ColumnSpec2 column, String name, List<FunctionArgument> arguments) {
		this.column = column;
		this.name = name;
		this.arguments = arguments == null ? new ArrayList<FunctionArgument>() : arguments;
	}

	public ColumnSpec2 getColumn() {
		return column;
	}

	public String getName() {
		return name;
	}

	public FunctionArgument getArgument(int index) {
		return arguments.get(index);
	}

	/** The type of the function's result. */
	public abstract TypeDescriptor getResultType(QueryContext context) throws Exception;

	@Override
	public TypeDescriptor resolveType(QueryContext context) throws Exception {
		return getResultType(context);
	}
}
