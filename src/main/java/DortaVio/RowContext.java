package DortaVio;

/**
 * The context a script or an operation runs in: it gives the inputs and the objects of the run,
 * and takes the output items the operation pushes.
 */
public interface RowContext
{
	/** The state of the run this context belongs to. */
	ServiceContext getServiceContext();

	/** Runs a script file in this context. */
	void runScript(String path) throws SqlException;

	/** Runs an operation with the input of this context; its items go to the output of this context. */
	void runCommand(Command command) throws SqlException;

	/** Runs the operation that is the source of the rows (as {@link #runCommand}). */
	void processSource(Command source) throws SqlException;

	/**
	 * Opens a cursor over the rows of an operation run in a thread of its own with the given input
	 * item; the context must run operations ({@link QueryContext2}).
	 */
	default PagedCursor openResultSet(Command source, ResultRow input) throws SqlException {
		return new PagedCursor((QueryContext2) this, source, input);
	}

	/** The input item as a row. */
	PropertyBag getInputRow() throws SqlException;

	/** The (first) value of an input attribute, or null. */
	String getInput(String name);

	/** The input item. */
	ParameterSet getInputs();

	/** An object of the run or, when there is none of that name, the input attribute. */
	<T> T getAttribute(String name);

	Object getObject(String name);

	void setObject(String name, Object value);

	/** An attribute of the current output item, or else of the input item. */
	String getString(String name);

	void setString(String name, String value);

	/** Sets an attribute of the current output item. */
	void setOutput(String name, String value);

	/** Appends a value to an attribute of the current output item. */
	void addOutput(String name, String value);

	/** Starts a new output item and returns it. */
	PropertyBag newRow() throws SqlException;

	/** The current output item. */
	PropertyBag getOutputRow() throws SqlException;

	/** Pushes the current output item and starts a new one. */
	void push() throws SqlException;

	void flush() throws SqlException;

	void commit() throws SqlException;

	/**
	 * Commits, after noting on the output item the command that was run and the server it was
	 * sent to (as {@code command} and {@code server}).
	 */
	default void commitWith(String command, String server) throws SqlException {
		setOutput("command", command);
		setOutput("server", server);
		commit();
	}

	void emitRow() throws SqlException;

	/** Frees the items of the context. */
	void release();
}
