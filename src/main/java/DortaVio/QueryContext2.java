package DortaVio;

/**
 * The context an operation ({@link Command}) runs in: inputs, objects of the run, output items,
 * and the running of other operations.
 */
public interface QueryContext2 extends RowContext
{
	/** The run this context belongs to. */
	ServiceContext getSession();

	void setAttribute(String name, Object value);

	Object lookup(String name);

	Object getContextValue(String name);

	/** An object of the run or, when there is none of that name, the input attribute. */
	<T> T getValue(String name);

	/** Sets an output attribute (string values) or an object of the run (other values). */
	void put(String name, Object value);

	String getProperty(String name) throws SqlException;

	String getParameter(String name);

	int getInputCount(String name);

	/** The n-th (0-based) value of an input attribute. */
	String getInputAt(String name, int index);

	int getCount(String name);

	String getItem(String name, int index);

	/** The input item as a property bag. */
	PropertyBag getProperties() throws SqlException;

	/** The options of the operation: its input item as a property bag. */
	PropertyBag getOptions() throws SqlException;

	/** The settings of the operation: its input item as a property bag. */
	PropertyBag getSettings() throws SqlException;

	PropertyBag getConnectionProperties() throws SqlException;

	/** The input attributes (first values) by lower-case name. */
	java.util.Hashtable<String, String> getConfig();

	/** The current output item (as {@link #getOutputRow}). */
	PropertyBag getRow() throws SqlException;

	/** A new, empty property bag (the input of an operation run from this one). */
	PropertyBag createPropertyBag();

	PropertyBag newPropertyBag();

	PropertyBag createProperties();

	PropertyBag createRecord() throws SqlException;

	/** A new, empty row. */
	ResultRow createRow() throws SqlException;

	PropertyBag newBag() throws SqlException;

	void setValue(String name, String value);

	void setColumn(String name, String value);

	void setField(String name, String value);

	/** Enters a nested level of the output (a reader of nested elements). */
	void nextLevel();

	/** The number of levels entered. */
	int getLevel();

	/** The current output item. */
	ParameterSet getCurrentItem();

	ParameterSet getItemAttributes();

	void pushRow() throws SqlException;

	void addRow() throws SqlException;

	void endRow() throws SqlException;

	void flushOutput() throws SqlException;

	void emit() throws SqlException;

	void pushItem() throws SqlException;

	void flushRow() throws SqlException;

	void commitBag() throws SqlException;

	/** Runs an operation and returns the items it pushed. */
	PropertyBag[] execute(Command command, PropertyBag input) throws SqlException;

	/** Runs an operation; the items it pushes go to the target, or (null) to the output of this context. */
	void execute(Command command, PropertyBag input, Operation target) throws SqlException;

	void run(Command command, PropertyBag input, Operation target) throws SqlException;

	PropertyBag[] fetch(Command command, PropertyBag input) throws SqlException;

	PropertyBag[] queryTable(Command command, PropertyBag input) throws SqlException;

	/** The cursor of the rows of an operation run with the given input item (see {@link #openResultSet}). */
	default PagedCursor openCursor(Command source, PropertyBag input) throws SqlException {
		return openResultSet(source, input);
	}

	/** Runs an operation by name (a query string after '?' gives inputs). */
	void runOperation(String opName, PropertyBag input, Operation target, Object reserved) throws SqlException;

	/** Runs an operation by name; the items it pushes go to the target, or (null) to the output of this context. */
	default void execute(String opName, PropertyBag input, Operation target) throws SqlException {
		runOperation(opName, input, target, null);
	}

	/**
	 * Runs an operation by name in a context: the values of the context join the input where the
	 * input does not set them; the items it pushes go to the target.
	 */
	default void executeWithContext(String opName, PropertyBag input, Operation target, PropertyBag context) throws SqlException {
		ParameterSet merged = ParameterSet.fromPropertyBag(ServiceContext.INPUT_ITEM, input);
		if (context != null)
			merged.copyFrom(ParameterSet.fromPropertyBag(ServiceContext.INPUT_ITEM, context), false);
		runOperation(opName, merged.toPropertyBag(), target, null);
	}
}
