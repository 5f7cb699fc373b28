package DortaVio;

/**
 * A call of a function by name, with its arguments and an optional alias.
 */
public class FunctionCall extends ColumnSpec2 {

	public FunctionCall(String name, ColumnList<?> arguments) {
		super(name, arguments);
	}

	public FunctionCall(String name, String alias, ColumnList<?> arguments) {
		super(name, alias, arguments);
	}
}
