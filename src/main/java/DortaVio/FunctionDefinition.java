package DortaVio;

/**
 * A SQL function that the data source evaluates itself: its name, the java.sql.Types code of its
 * result, the least and the most number of arguments it takes, and whether it aggregates rows.
 */
public class FunctionDefinition {
	private final String name;
	private final int returnType;
	private final int minArgs;
	private final int maxArgs;
	private final boolean aggregate;

	public FunctionDefinition(String name, int returnType, int minArgs, int maxArgs, boolean aggregate) {
		this.name = name;
		this.returnType = returnType;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
		this.aggregate = aggregate;
	}

	public String getName() {
		return name;
	}

	/** The java.sql.Types code of the result. */
	public int getReturnType() {
		return returnType;
	}

	public int getMinArgs() {
		return minArgs;
	}

	/** The most arguments; a negative value for no limit. */
	public int getMaxArgs() {
		return maxArgs;
	}

	public boolean isAggregate() {
		return aggregate;
	}

	/** Whether the function takes the number of arguments. */
	public boolean accepts(int argumentCount) {
		return argumentCount >= minArgs && (maxArgs < 0 || argumentCount <= maxArgs);
	}

	@Override
	public String toString() {
		return name;
	}
}
