package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Executes SQL batch statements.
 * 
 */
public class BatchExecutor implements BatchStatement, BatchOptions {

	/**
	 * Sentinel compared by identity. applyNullMode returns it to mean the column is dropped from
	 * the record.
	 */
	private static Object removeMarker = new Object(); // Marker object for removed parameters.
	private Connection2 connection;
	private ArrayList<ParsedStatement> commands;
	private ArrayList<ColumnList2> contexts;
	private int[] results;
	private SqlException[] errors;
	/**
	 * Bit flags for INSERT values (option key 1); emptyStringMode holds the same flags for UPDATE
	 * values (key 2). 1 turns null into "", 2 turns "" into null, 4 drops null values and 8 drops
	 * "" values.
	 */
	private int nullMode;
	private int emptyStringMode;
	private ResultColumnList cachedColumns;

	/**
	 * Creates a new BatchExecutor instance.
	 * 
	 * @param connection The connection used to execute the batch.
	 */
	public BatchExecutor(Connection2 connection) {
		this.connection = connection;
		this.nullMode = 0;
		this.emptyStringMode = 0;
		this.commands = new ArrayList<ParsedStatement>();
		this.contexts = new ArrayList<ColumnList2>();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Sets the batch execution mode for processing null and empty values in parameters.
	 */
	@Override
	public void setOption(int key, int value) {
		// Keys other than 1 and 2 are ignored without error.
		if (1 == key) {
			nullMode = value;
		}
		else if (2 == key) {
			emptyStringMode = value;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Adds a command to the batch.
	 */
	@Override
	public void addBatch(ParsedStatement statement) throws Exception {
		addBatch(statement, null);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Adds a command to the batch along with an expression evaluation context.
	 */
	@Override
	public void addBatch(ParsedStatement statement, ColumnList2 context) throws Exception {
		JoinVisitable record = null;
		// Only one mode applies per statement. An UPDATE is left as is when emptyStringMode is 0,
		// whatever nullMode holds.
		if (emptyStringMode > 0 && statement.getUpdate() != null) {
			record = statement.getUpdate();
		}
		else if (nullMode > 0 && statement.getInsert() != null) {
			record = statement.getInsert();
		}
		if (record != null) {
			JoinVisitable newRecord = null;
			int i;
			int removed = 0;
			ColumnList columns = record.getColumns();
			for (i = 0; i < columns.size(); i++) {
				Column column = (Column) columns.get(i);
				Param variable = null;
				Object value;
				if (column.isParameter()) {
					// A parameter with no variable in the context is left unconverted.
					variable = ColumnCatalog.findVariable(context, (LiteralValue) column.getValue());
					if (null == variable) {
						continue;
					}
					value = variable.getValue();
				}
				else if (column.getValue() instanceof ColumnRef) {
					// Column references are never converted; only bound parameters and constant
					// literals are.
					continue;
				}
				else {
					Range range = column.getValue().getConstant();
					if (null == range) {
						continue;
					}
					// A typed NULL constant counts as Java null, so the null bits apply to it.
					value = DataType.NULL == range.getType() ? null : range.getValue();
				}
				Object newValue = applyNullMode(value, record == statement.getUpdate() ? emptyStringMode : nullMode);
				// applyNullMode returns the same object when nothing changes, so only a real
				// conversion causes a clone.
				if (newValue != value) {
					if (null == newRecord) {
						// Cloned at most once per statement. Parameter values are changed in the
						// context variable, not in the clone.
						newRecord = cloneRecord(record);
					}
					if (newValue == removeMarker) {
						newRecord.getValues().remove((LiteralValue) column.getValue());
						newRecord.getColumns().remove(column);
						removed++;
					}
					else if (column.isParameter()) {
						variable.setValue(newValue);
					}
					else if (newValue == null) {
						// The clone's column list shrinks by one for each dropped column. After
						// column 1 is removed, original column 3 sits at index 2.
						newRecord.getColumns().set(i - removed, new ColumnRef(column.getName(), column.getTable(), new LiteralValue(Range.nullValue())));
					}
					else if ("".equals(newValue)) {
						newRecord.getColumns().set(i - removed, new ColumnRef(column.getName(), column.getTable(), new LiteralValue(Range.emptyString())));
					}
				}
			}
			if (null != newRecord) {
				statement = new ParsedStatement(statement.getSql(), newRecord, statement.getType());
			}
		}
		// commands and contexts are parallel lists, matched by position; they are always added and
		// cleared together.
		commands.add(statement);
		contexts.add(context);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Clears the BatchExecutor instance.
	 */
	@Override
	public void clearBatch() throws Exception {
		commands.clear();
		contexts.clear();
		// Reset so that the next batch reads the key columns of its own first table.
		cachedColumns = null;
	}

	/**
	 * Executes the batch.
	 */
	@Override
	public int[] executeBatch() throws Exception {
		int pos = 0;
		int size = commands.size();
		results = new int[size];
		errors = new SqlException[size];
		List[] keyRows = new List[size];
		StatementHandle insert = null;
		StatementHandle update = null;
		StatementHandle delete = null;
		StatementHandle upsert = null;
		ParsedStatement stm;
		ColumnList2 context;
		// One handle per statement kind is created lazily and reused; each command sets its
		// statement and prepares again.
		for (pos = 0; pos < size; pos++) {
			stm = commands.get(pos);
			context = contexts.get(pos);
			StatementHandle model;
			if (stm.getInsert() != null) {
				if (null == insert) {
					insert = new InsertCommand();
					insert.setMode(1);
					insert.setConnection(connection);
				}
				model = insert;
			}
			else if (stm.getUpdate() != null) {
				if (null == update) {
					update = new UpdateCommand();
					update.setConnection(connection);
				}
				model = update;
			}
			else if (stm.getDelete() != null) {
				if (null == delete) {
					delete = new DeleteCommand();
					delete.setConnection(connection);
				}
				model = delete;
			}
			else if (stm.getUpsert() != null) {
				if (null == upsert) {
					upsert = new UpsertCommand();
					upsert.setConnection(connection);
				}
				model = upsert;
			}
			else {
				model = null;
			}
			ResultSetWrapper result = null;
			if (model != null) {
				model.setMode(1);
				model.setStatement(stm);
				model.prepare();
				try {
					result = model.execute(context);
					results[pos] = result.getUpdateCount();
					keyRows[pos] = connection.getLastResult().getRows();
				}
				catch (SqlException ex) {
					results[pos] = 0;
					errors[pos] = ex;
				}
				finally {
					// Close failures are swallowed, so they cannot replace the command's result or
					// stop the batch.
					try {
						if (result != null) {
							result.close();
						}
					}
					catch (Exception ex2) {
						// ignore exception here
					}
				}
			}
		}
		// Key columns come only from the table of the first command.
		ResultColumnList columns = loadCachedColumns();
		ProcedureRunner runner = connection.getProcedureRunner();
		// An existing results table is emptied. Otherwise a new one is created with the key
		// columns, or with null when there are none.
		if (runner.hasTable(ProcedureRunner.BATCH_RESULTS)) {
			runner.clearTable(ProcedureRunner.BATCH_RESULTS);
		}
		else {
			runner.createTable(columns == null ? null : columns.toArray());
		}
		for (pos = 0; pos < results.length; pos++) {
			Vector values = new Vector();
			// Row layout: "true" when the update count is above 0, else "false" plus the error
			// code and message if one was thrown. Null padding up to the runner's column count
			// follows, then the key values from the first returned row.
			if (results[pos] > 0) {
				values.add("true");
			}
			else {
				values.add("false");
				if (errors[pos] != null) {
					values.add(errors[pos].getCode());
					values.add(StringUtils.formatError(errors[pos]));
				}
			}
			if (columns != null && columns.getColumnCount() > 0) {
				int len = runner.getColumns((ColumnInfo2[]) null).length;
				while (values.size() < len) {
					values.add(null);
				}
				List bags = keyRows[pos];
				if (bags != null && bags.size() > 0) {
					PropertyBag bag = (PropertyBag) bags.get(0);
					for (int i = 0; i < columns.getColumnCount(); i++) {
						values.add(bag.get(columns.getColumnName(i)));
					}
				}
			}
			runner.addRow(ProcedureRunner.BATCH_RESULTS, values);
		}
		return results;
	}

	/**
	 * Gets the batch result at the specified index.
	 * 
	 * @param index The zero-based batch command index.
	 * @return The batch result at the specified index.
	 */
	@Override
	public int getBatchResult(int index) {
		// Returns 0 before executeBatch has run and for indexes past the end.
		if (results != null && index < results.length) {
			return results[index];
		}
		else {
			return 0;
		}
	}

	/**
	 * Gets the batch error at the specified index.
	 * 
	 * @param index The zero-based batch command index.
	 * @return The batch error at the specified index.
	 */
	@Override
	public Exception getBatchError(int index) {
		if (errors != null && index < errors.length) {
			return errors[index];
		}
		else {
			return null;
		}
	}

	/**
	 * Gets the number of executable commands in this collection.
	 */
	@Override
	public int getBatchCount() {
		if (commands != null) {
			return commands.size();
		}
		else {
			return 0;
		}
	}

	/**
	 * Gets the command at a specific index.
	 * 
	 * @param index The index of the command.
	 */
	public ParsedStatement getCommand(int index) throws SqlException {
		if (commands != null && index > -1 && index < commands.size()) {
			return commands.get(index);
		}
		else {
			throw ExceptionFactory.create("Collection", "The {0} {1} out of range",
					new Object[] { "index", Integer.valueOf(index) });
		}
	}

	/**
	 * Gets the context at a specific index.
	 * 
	 * @param index The index of the context to obtain.
	 */
	public ColumnList2 getContext(int index) throws SqlException {
		if (contexts != null && index > -1 && index < contexts.size()) {
			return contexts.get(index);
		}
		else {
			throw ExceptionFactory.create("Collection", "The {0} {1} out of range",
					new Object[] { "index", Integer.valueOf(index) });
		}
	}

	/**
	 * Makes a shallow copy of JoinVisitable instance.
	 * 
	 * @param e The JoinVisitable instance to clone.
	 * @return A shallow copy of e, or e itself if its type is not supported.
	 */
	private static JoinVisitable cloneRecord(JoinVisitable e) {
		JoinVisitable c;
		// Only KeyedRecord and PlainRecord are copied. Any other type comes back as the same
		// instance, so edits in addBatch then apply to the statement passed in.
		if (e instanceof KeyedRecord) {
			c = new KeyedRecord(e.getTable());
		}
		else if (e instanceof PlainRecord) {
			c = new PlainRecord(e.getTable());
		}
		else {
			return e;
		}

		ColumnList cols1, cols2;

		int count;
		int i;

		count = e.getColumns().size();

		// New column and value lists, so removals leave the source lists intact. The elements,
		// condition and settings are shared with the source.
		cols1 = new ColumnList();

		for (i = 0; i < count; i++) {
			cols1.add(e.getColumns().get(i));
		}

		cols2 = c.getValues();

		count = e.getValues().size();

		for (i = 0; i < count; i++) {
			cols2.add(e.getValues().get(i));
		}

		c.setColumns(cols1);

		c.setCondition(e.getCondition());
		c.setSettings(e.getSettings());

		return c;
	}

	/**
	 * Gets the key columns of the table of the first command in the batch.
	 * The list is cached until the batch is cleared.
	 * 
	 * @return The key columns of the first table in the batch.
	 */
	private ResultColumnList loadCachedColumns() throws SqlException {
		// Cached until clearBatch. With an empty batch and nothing cached, the result is null.
		if (cachedColumns == null && commands.size() > 0) {
			TableRef2 table = commands.get(0).getStatement().getTable();
			ResultColumnList columns = new ResultColumnList();
			ResultColumnList fullList = this.connection.listResultColumns(table.getCatalog(), table.getSchema(), table.getName());
			for (int i = 0; i < fullList.getColumnCount(); i++) {
				ColumnInfo2 col = fullList.get(i);
				if (col.isKey()) {
					columns.add(col);
				}
			}
			cachedColumns = columns;
		}
		return cachedColumns;
	}

	/**
	 * Applies a null conversion mode to a value.
	 * 
	 * @param value The value to convert.
	 * @param mode The null conversion mode to apply.
	 * @return The converted value.
	 */
	private Object applyNullMode(Object value, int mode) {
		// Drop bits win over convert bits. With mode 5 (4|1), null is dropped and "" is kept; with
		// mode 3, null becomes "" and "" becomes null.
		if (mode > 0) {
			if (value == null) {
				if ((mode & 4) > 0) {
					return removeMarker;
				}
				else if ((mode & 1) > 0) {
					return "";
				}
			}
			else if ("".equals(value)) {
				if ((mode & 8) > 0) {
					return removeMarker;
				}
				else if ((mode & 2) > 0) {
					return null;
				}
			}
		}
		return value;
	}
}
