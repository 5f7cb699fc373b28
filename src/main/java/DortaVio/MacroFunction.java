package DortaVio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A group of SQL functions that the planner registers with the connection:
 * the functions by name, and the mode the group works in.
 */
abstract class MacroFunction {

	/** Functions evaluated row by row. */
	public static final int DEFAULT_MODE = 0;

	/** Functions evaluated over the rows of a group. */
	public static final int AGGREGATE_MODE = 1;

	/** The body of a function defined by a group. */
	protected interface Body {
		Object apply(Object[] args) throws Exception;
	}

	private final int mode;
	private final Map<String, FunctionDef> functions = new LinkedHashMap<String, FunctionDef>();

	private static volatile MacroFunction[] builtIn;

	/** The built-in function groups of the engine. */
	static MacroFunction[] builtInGroups() {
		MacroFunction[] groups = builtIn;
		if (groups == null) {
			groups = new MacroFunction[] { new MathFunction(), new TextFunction(), new DateFunction(),
					new CastFunction(), new ConvertFunction(), new SystemFunction(), new AggregateFunction(),
					new ConditionFunction() };
			builtIn = groups;
		}
		return groups;
	}

	/** The built-in function with the given name, or null. */
	public static FunctionDef lookup(String name) {
		for (MacroFunction g : builtInGroups()) {
			FunctionDef f = g.getFunction(name);
			if (f != null)
				return f;
		}
		// the SQL functions that run as script formatters (CONCAT, ISNULL, ...): text in, text out
		final Class formatter = name == null ? null : FormatterRegistry.findFormatter("RSSBUS.FORMATTERS." + name.toUpperCase());
		if (formatter != null && DateFunctionBase.class.isAssignableFrom(formatter))
			return new AbstractFunction(name.toUpperCase(), java.sql.Types.VARCHAR, 0, -1) {
				@Override
				public Object evaluate(FunctionContext ctx, Object[] args) throws Exception {
					String[] values = new String[args.length];
					for (int i = 0; i < args.length; i++)
						values[i] = args[i] == null ? null : args[i].toString();
					return ((Formatter) formatter.newInstance()).format(values, null);
				}
			};
		return null;
	}

	protected MacroFunction(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/** The function with the given name (any case), or null. */
	public FunctionDef getFunction(String name) {
		return name == null ? null : functions.get(name.toUpperCase());
	}

	public Collection<FunctionDef> getFunctions() {
		return new ArrayList<FunctionDef>(functions.values());
	}

	/** Adds a function to the group. */
	protected void add(FunctionDef function) {
		functions.put(function.getName().toUpperCase(), function);
	}

	/**
	 * Adds a function made of a body.
	 *
	 * @param type the SQL type of the result (-99 when it follows the arguments).
	 * @param nullPropagating true when a NULL argument gives NULL without calling the body.
	 */
	protected void define(String name, int type, int minArgs, int maxArgs, final boolean nullPropagating,
			final boolean aggregate, final Body body) {
		add(new AbstractFunction(name, type, minArgs, maxArgs) {
			@Override
			public Object evaluate(FunctionContext ctx, Object[] args) throws Exception {
				validateArguments(args);
				if (nullPropagating && !aggregate) {
					for (Object a : args) {
						if (a == null)
							return null;
					}
				}
				return body.apply(args);
			}

			@Override
			public boolean isNullPropagating() {
				return nullPropagating;
			}

			@Override
			public boolean isAggregate() {
				return aggregate;
			}
		});
	}

	/** A number argument as a double. */
	protected static double num(Object o) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		if (o instanceof Boolean)
			return ((Boolean) o) ? 1 : 0;
		return Double.parseDouble(o.toString().trim());
	}

	/** A whole number argument as an int. */
	protected static int whole(Object o) {
		return (int) num(o);
	}

	/** Gives integral doubles back as Long, others as Double. */
	protected static Object number(double d) {
		if (!Double.isInfinite(d) && !Double.isNaN(d) && d == Math.rint(d) && Math.abs(d) < 9.0e15)
			return Long.valueOf((long) d);
		return Double.valueOf(d);
	}
}
