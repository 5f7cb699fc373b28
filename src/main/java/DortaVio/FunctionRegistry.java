package DortaVio;

import java.util.Hashtable;

/**
 * The functions known to a connection: the functions of the data source (what can be pushed down,
 * {@link #register(FunctionDefinition)}) and the user-defined functions (UDFs) registered for every
 * connection ({@link #register(FunctionDef)}). A registry for a relation sees the functions of its parent.
 */
public class FunctionRegistry implements FunctionResolver {

	/** The user-defined functions of all connections, by upper-case name. */
	private static final Hashtable<String, FunctionDef> FUNCTIONS = new Hashtable<String, FunctionDef>();

	/** The functions of the data source, by upper-case name. */
	private static final Hashtable<String, FunctionDefinition> SOURCE_FUNCTIONS = new Hashtable<String, FunctionDefinition>();

	private final Connection2 connection;
	private final FunctionRegistry parent;
	private final JoinVisitable relation;
	private boolean allowCustomFunctions = false;

	public FunctionRegistry(Connection2 connection) {
		this(connection, null, null);
	}

	public FunctionRegistry(Connection2 connection, FunctionRegistry parent) {
		this(connection, parent, null);
	}

	private FunctionRegistry(Connection2 connection, FunctionRegistry parent, JoinVisitable relation) {
		this.connection = connection;
		this.parent = parent;
		this.relation = relation;
		if (parent != null) {
			this.allowCustomFunctions = parent.allowCustomFunctions;
		}
	}

	private static String key(String name) {
		return name == null ? "" : name.trim().toUpperCase();
	}

	/** Registers a user-defined function for the statements of every connection. */
	public static void register(FunctionDef function) {
		FUNCTIONS.put(key(function.getName()), function);
	}

	/** Registers a function that the data source runs. */
	public static void register(FunctionDefinition function) {
		SOURCE_FUNCTIONS.put(key(function.getName()), function);
	}

	/** The registry of the functions seen by the statements of a relation. */
	public FunctionRegistry forRelation(JoinVisitable relation) {
		return new FunctionRegistry(connection, this, relation);
	}

	public JoinVisitable getRelation() {
		return relation;
	}

	/** Whether the functions of custom scripts may run (AllowCustomFunctions). */
	public void setAllowCustomFunctions(boolean allow) {
		this.allowCustomFunctions = allow;
	}

	public boolean isAllowCustomFunctions() {
		return allowCustomFunctions;
	}

	/** The user-defined function of a name, or null. */
	public FunctionDef getFunction(String name) {
		return FUNCTIONS.get(key(name));
	}

	/**
	 * The definition of a function of the data source with a number of arguments, or an
	 * {@link UnknownFunction} when the source has no such function.
	 */
	public FunctionDefinition lookup(String name, int argumentCount, Object context) {
		FunctionDefinition definition = SOURCE_FUNCTIONS.get(key(name));
		if (definition == null && parent != null) {
			return parent.lookup(name, argumentCount, context);
		}
		if (definition == null || (argumentCount >= 0 && !definition.accepts(argumentCount))) {
			return new UnknownFunction(name);
		}
		return definition;
	}

	@Override
	public FunctionDef createObject(ColumnSpec2 spec) throws Exception {
		return getFunction(spec.getFunctionName());
	}

	@Override
	public FunctionDef createError(String text, int position, String message) {
		return getFunction(text);
	}

	/** The definitions of the registry are ready to use as they were registered. */
	@Override
	public void process(FunctionDef function) throws Exception {
	}

	@Override
	public boolean matches(TableRef2 sourceSpec, ColumnSpec2 item) {
		return getFunction(item.getFunctionName()) != null;
	}
}
