package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the expressions of the engine's function evaluator: the call they
 * come from, their name and their operand nodes.
 */
abstract class ExpressionBase {

	private final ColumnSpec2 column;
	private final String name;
	private final List<ExpressionOperand> children;

	protected ExpressionBase(ColumnSpec2 column, String name, List<ExpressionOperand> children) {
		this.column = column;
		this.name = name;
		this.children = children == null ? new ArrayList<ExpressionOperand>() : children;
	}

	public ColumnSpec2 getColumn() {
		return column;
	}

	public String getName() {
		return name;
	}

	public int getChildCount() {
		return children.size();
	}

	public ExpressionOperand getChild(int index) {
		return children.get(index);
	}

	/** The type of the expression's result. */
	public abstract TypeDescriptor resolveResult(QueryContext context) throws Exception;
}
