package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class JdbcUtils {
	private static LobValue dateTimeFormatter = new LobValue();

	/**
	 * Indicates whether to add tracing to the executor chain.
	 */
	public static boolean wrapResults = false;

	/**
	 * Returns the attribute with the given identifier from the global state map.
	 * @param context context
	 * @param slot slot
	 * @return attribute value or {@code null}
	 * @throws SqlException on invalid verbosity
	 */
	public static Object getAttribute(QueryContext2 context, String slot) throws SqlException {
		return getAttribute(getStateMap(context), slot);
	}

	/**
	 * Returns the attribute with the given identifier from the global state map.
	 * @param connection connection
	 * @param slot slot
	 * @return attribute value or {@code null}
	 * @throws SqlException on invalid verbosity
	 */
	public static Object getAttribute(Connection2 connection, String slot) throws SqlException {
		return getAttribute(connection.getStateMap(), slot);
	}

	/**
	 * Returns the attribute with the given identifier from the given {@link StateStore}.
	 * @param stateMap stateMap stateMap
	 * @param slot slot slot
	 * @return attribute value or {@code null}
	 * @throws SqlException on invalid verbosity
	 */
	public static Object getAttribute(StateStore stateMap, String slot) throws SqlException {
		AttributeHolder attribute = (AttributeHolder) stateMap.get(slot);
		if (attribute != null) {
			return attribute.value;
		}
		return null;
	}

	/**
	 * Sets the attribute with the given identifier in the global state map.
	 * @param context context
	 * @param slot slot
	 * @param value value
	 * @throws SqlException on invalid verbosity
	 */
	public static void setAttribute(QueryContext2 context, String slot, Object value) throws SqlException {
		setAttribute(getStateMap(context), slot, value);
	}

	/**
	 * Sets the attribute with the given identifier in the global state map.
	 * @param connection connection
	 * @param slot slot
	 * @param value value
	 * @throws SqlException on invalid verbosity
	 */
	public static void setAttribute(Connection2 connection, String slot, Object value) throws SqlException {
		setAttribute(connection.getStateMap(), slot, value);
	}

	/**
	 * Sets the attribute with the given identifier in the given {@link StateStore}.
	 * @param stateMap stateMap stateMap
	 * @param slot slot slot
	 * @param value value
	 * @throws SqlException on invalid verbosity
	 */
	public static void setAttribute(StateStore stateMap, String slot, Object value) throws SqlException {
		AttributeHolder context = (AttributeHolder) stateMap.get(slot);
		if (context == null) {
			context = new AttributeHolder();
		}
		context.value = value;
		stateMap.put(slot, context);
	}

	/**
	 * Returns the global state map associated with the request.
	 *
	 * @param context current context
	 * @return state map
	 * @throws SqlException on invalid verbosity
	 */
	public static StateStore getStateMap(QueryContext2 context) throws SqlException {
		Connection2 connection = (Connection2) context.getContextValue("connection");
		return connection.getStateMap();
	}

	/**
	 * Returns the statement state map associated with the request.
	 *
	 * @param context current context
	 * @return state map
	 * @throws SqlException on invalid verbosity
	 */
	public static StateStore getStateStore(QueryContext2 context) throws SqlException {
		return (StateStore) context.getContextValue("statestore");
	}

	/**
	 * Removes the characters of the currency symbol type.
	 *
	 * @param input input string
	 * @return filtered string
	 */
	public static String stripControlChars(String input) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			int type = Character.getType(c);
			if (type != Character.CURRENCY_SYMBOL) {
				s.append(c);
			}
		}
		return s.toString();
	}

	/**
	 * Writes the column metadata to the output.
	 *
	 * @param context current context
	 * @param column Column
	 * @throws SqlException on invalid verbosity
	 */
	public static void writeColumnMetadata(QueryContext2 context, ColumnInfo2 column) throws SqlException {
		PropertyBag row = context.getOutputRow();
		row.put("@isschema", "true");
		if (!StringUtils.isEmpty(column.getCatalog())) {
			row.put("CatalogName", column.getCatalog());
		}
		if (!StringUtils.isEmpty(column.getSchema())) {
			row.put("SchemaName", column.getSchema());
		}
		row.put("TableName", column.getTable());
		row.put("ColumnName", column.getName());
		row.put("DataTypeName", column.getTypeName());
		row.put("Description", column.getDescription());
		row.put("IsKey", column.isKey() ? "true" : "false");
		row.put("IsNullable", column.isNullable() ? "true" : "false");
		row.put("Ordinal", column.getOrdinal() + "");
		context.endRow();
	}

	/**
	 * Returns a new array list with only distinct (different) elements.
	 *
	 * @return distinct array list
	 */
	public static <T> ArrayList<T> distinct(ArrayList<T> list) {
		ArrayList<T> result = new ArrayList<T>();
		Hashtable<T, Boolean> distinct = new Hashtable<T, Boolean>();
		for (T element : list) {
			if (!distinct.containsKey(element)) {
				result.add(element);
			}
			distinct.put(element, true);
		}
		return result;
	}

	/**
	 * Sorts the given list in one of the both orders.
	 *
	 * @param list list
	 * @param descending descending
	 */
	public static void sortList(List list, boolean descending) {
		Collections.sort(list);
		if (descending) {
			Collections.reverse(list);
		}
	}

	/** Copy the content of the source bag to the target bag.
	 *
	 * @param source source
	 * @param target target
	 * @throws SqlException on invalid verbosity
	 */
	public static void copyProperties(PropertyBag source, PropertyBag target) throws SqlException {
		target.clear(null);

		target.setSpecial(source.isSpecial());

		Vector keys = source.keyNames();

		for (String key : (Vector<String>) keys) {
			for (int i = 0; i < source.valueCount(key); i++) {
				target.setValueAt(key, source.valueAt(key, i), i);;
			}
		}
	}

	/** Copy the state of the source bag to the target bag.
	 * <p>
	 * If the source bag is in special mode, its map and list are copied; otherwise
	 * the content is copied.
	 * </p>
	 *
	 * @param source source
	 * @param target target
	 * @throws SqlException on invalid verbosity
	 */
	public static void copyState(PropertyBag source, PropertyBag target) throws SqlException {
		if (source.isSpecial()) {
			// copy special state (values by reference)
			target.setSpecial(true);

			HashMap hashMap = new HashMap();
			for (Object key : source.getMap().keySet()) {
				hashMap.put(key, source.getMap().get(key));
			}

			Vector vector = new Vector();
			List keyHistory = source.getList();
			for (Object key : keyHistory) {
				vector.add(key);
			}

			target.setMap(hashMap);
			target.setList(vector);

		} else {

			// copy contents
			copyProperties(source, target);
		}
	}

	/**
	 * Builds and returns the SQL statement executor (a chain of sub executors).
	 * @param connection Connection handle
	 * @param mode mode
	 * @param subExecutor subExecutor
	 * @return Statement executor
	 * @throws Exception on execution failure
	 */
	public static MetadataReader buildExecutorChain(DbConnection connection, RunMode mode, MetadataReader subExecutor) throws Exception {
		boolean useBatching = !StringUtils.isEmpty(CosmosDbRegistry.settings.getSetting(ConfigKey.BatchOperationMode));
		boolean useExecutionModel = (mode == RunMode.TRACE);

		MetadataCache metadataCache = new MetadataCache(connection, null);
		MetadataReader currentExecutor = new ScriptedSchemaMetadata(connection, metadataCache);

		if (useExecutionModel) {
			currentExecutor = new ExecutionModel(connection, currentExecutor);
		}
		currentExecutor = new FunctionScanner(connection, currentExecutor);
		if (useBatching) {
			currentExecutor = new BatchingExecutor(connection, currentExecutor);
		}

		// override with custom
		if (subExecutor != null) {
			currentExecutor = subExecutor.getClass().getConstructor(DbConnection.class, MetadataReader.class).newInstance(connection, currentExecutor);
		}

		if (JdbcUtils.wrapResults) {
			currentExecutor = new LoggingExecutor(connection, currentExecutor);
		}

		return currentExecutor;

	}

	public static PropertyBag[] queryRows(String columnName, Connection2 con) throws HttpRuntimeException {
		try {
		    // Parse statement
		    ParsedStatement stmt = ParsedStatement.parse(columnName);
		
		    // Query rows
		    QueryStatement select = new QueryStatement(stmt, 1);
		    ResultSetWrapper reader = con.getQueryExecutor().execute(new QueryRequest(con, select), new ColumnList2(), 0);
		
		    // Prepare result buffer
		    ArrayList<PropertyBag> result = new ArrayList<PropertyBag>();
		
		    // Read rows
		    while (reader.next()) {
		        PropertyBag row = DocumentUtils.newResult();
		        // Transfer columns
			    for (ColumnInfo2 ci : reader.getColumns()) {
				    Object value = reader.getObject(ci.getOrdinal());
				    row.put(ci.getName(), value == null ? "" : value.toString());
			    }
			    result.add(row);
		    }
		
		    // Return fixed array
		    return result.toArray(new PropertyBag[0]);
	    } catch (Exception ex) {
		    throw new HttpRuntimeException(ex);
	    }
	}

	public static void flushPending(Connection2 connection) throws HttpRuntimeException {
		try {
			// Find the batching executor in the chain
			MetadataReader batching = connection.getQueryExecutor();
			while (batching != null && !(batching instanceof BatchingExecutor)) {
				batching = batching.getDelegate();
			}
			if (batching != null) {
				// Flush the batch
				((BatchingExecutor)batching).flush();
			}
		} catch (Exception ex) {
			throw new HttpRuntimeException(ex);
		}
	}

	public static PropertyBag[] toRows(ParsedStatement stmt, String tableOrSchema, String isSchema) throws SqlException {
	    // Create result row
	    PropertyBag row = DocumentUtils.newResult();
	
	    // Place values in buffer
	    for (Column c : stmt.getStatement().getColumns()) {
	        if (c.getValue().getData().getType() == DataType.NULL) {
	            row.put(c.getName(), "");
	        } else {
		        String val = c.getValue().getData().asString("");
	
		        // Fix time formatting (type code 92)
		        if (c.getValue().getData().getTypeCode() == Types.TIME) {
			        String timeText =LobValue.of(val).format("HH:mm:ss");
			        row.put(c.getName(), timeText);
		        } else {
			        row.put(c.getName(), val);
		        }
	        }
	    }
	
	    // Place table/schema value in buffer
	    if (stmt.getStatement() instanceof ValuesStatement) {
	        row.put(tableOrSchema, isSchema);
	    }
	
	    // Return rows
	    return new PropertyBag[] { row };
	}


	/**
	 * Formats a date-based parameter.
	 * @param row row
	 * @param valueText text
	 * @return formatted text
	 * @throws SqlException on invalid verbosity
	 */
	public static String formatDate(PropertyBag row, String valueText) throws SqlException {

		// Settings
		String dateStringFormat = row.get("DateStringFormat");
		String dateTimeStringFormat = row.get("DateTimeStringFormat");

		if (valueText.contains(" ") || valueText.contains(".") || valueText.contains("/") || valueText.contains(":") || valueText.contains("-")) {

			try {

				LobValue dateValue = dateTimeFormatter.parse(valueText);

				// Format as date part or as timestamp
				if (dateValue.getHour() == 0 && dateValue.getMinute() == 0 && dateValue.getSecond() == 0 && dateValue.getNanos() == 0 && !StringUtils.isEmpty(dateStringFormat)) {
					valueText = dateValue.format(dateStringFormat);
				} else if (!StringUtils.isEmpty(dateTimeStringFormat)) {
					valueText = dateValue.format(dateTimeStringFormat);
				}

			} catch (Exception e) {
			}

		}

		return valueText;
	}

	/**
	 * Creates new instance of the given class.
	 * @param type class (must contain default empty constructor)
	 * @return new instance
	 * @throws SqlException on invalid verbosity
	 */
	public static Object newInstance2(Class type) throws SqlException {
		try {
			return type.getConstructor().newInstance();
		} catch (Exception e) {
			throw new SqlException("500", StringUtils.messageOf(e));
		}
	}

	/**
	 * Returns {@code true} if the given object array contains an instance of the
	 * given class.
	 * @param array array to search inside
	 * @param type instance class
	 * @return {@code true} if found, {@code false} otherwise
	 */
	public static boolean containsInstanceOf(Object[] array, Class type) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].getClass().equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fetches the next page from an underlying stream.
	 * @param context context
	 * @param schemaSet schema parameter set
	 * @param procedure executed procedure
	 * @throws SqlException on invalid verbosity
	 */
	public static void fetchPage(QueryContext2 context, PropertyBag schemaSet, Command procedure) throws SqlException {

		StateStore stateMap = JdbcUtils.getStateStore(context);

		ConnectionHolder connectionHolder = (ConnectionHolder) stateMap.get("ITERATOR");
		if (connectionHolder != null) {
			advancePage(context, schemaSet);
		} else {
			// fetch size of five pages
			connectionHolder = new ConnectionHolder();
			connectionHolder.connection = context.openCursor(procedure, schemaSet);
			connectionHolder.connection.setFetchSize(StringUtils.parseIntOrDefault(schemaSet.get("PageSize"), 1000) * 5);
			stateMap.put("ITERATOR", connectionHolder);

			// advance from here
			advancePage(context, schemaSet);
		}
	}

	/**
	 * Returns {@code true} if a preceding call to {@link #fetchPage(QueryContext2, PropertyBag, Command)}
	 * initialized the iterator, {@code false} otherwise.
	 * @param context context
	 * @return {@code true} if there is an initialized iterator, {@code false} otherwise
	 * @throws SqlException on invalid verbosity
	 */
	public static boolean hasIterator(QueryContext2 context) throws SqlException {
		return (JdbcUtils.getStateStore(context).get("ITERATOR") != null);
	}

	/**
	 * Advance pointer to next result set.
	 * @param context context
	 * @param schemaSet schema parameter set
	 * @throws SqlException on invalid verbosity
	 */
	private static void advancePage(QueryContext2 context, PropertyBag schemaSet) throws SqlException {

		// must be present
		ConnectionHolder connectionHolder = (ConnectionHolder) JdbcUtils.getStateStore(context).get("ITERATOR");

		// fetch up to one page of rows
		for (int i = 0; connectionHolder.connection.hasMore() && i < StringUtils.parseIntOrDefault(schemaSet.get("PageSize"), 1000); i++) {
			connectionHolder.connection.fetchNext(context);
		}
	}

	/**
	 * Stores the attribute value. If the slot was not previously defined in the state map,
	 * then a new {@link AttributeHolder} is initialized, updated and stored in the
	 * state map.
	 */
	public static class AttributeHolder implements Clearable {
		/** The actual value of the attribute. */
		public Object value;

		/**
		 * Creates new attribute holder.
		 */
		public AttributeHolder() {
		}

		/**
		 * Creates new attribute holder with value.
		 * @param value initial value
		 */
		public AttributeHolder(Object value) {
			this.value = value;
		}

		/**
		 * Clears the current value.
		 *
		 * @throws Exception on cleanup failure
		 */
		@Override
		public void clear() throws Exception {
			this.value = null;
		}
	}
}
