package DortaVio;

/**
 * In-memory update rows of an updatable result set.
 */
public class UpdatableRowCursor {
	private UpdateLog pendingUpdates;
	private ValueSet insertValues;
	private int rowIndex;

	private final ResultSetWrapper resultSet;
	private final Connection2 connection;

	private boolean onInsertRow;

	/**
	 * Creates row updater tool.
	 * @param connection the connection, must not be {@code null}
	 * @param resultSet the result set, must not be {@code null}
	 */
	public UpdatableRowCursor(Connection2 connection, ResultSetWrapper resultSet) {
		this.connection = connection;
		this.resultSet = resultSet;
		// -1 means no current row.
		rowIndex = -1;
		onInsertRow = false;
	}

	/**
	 * Resets the state.
	 */
	public void reset() {
		rowIndex = -1;
		pendingUpdates = null;
		insertValues = null;
		onInsertRow = false;
	}

	/**
	 * Moves the row index to the next row.
	 */
	public void next() {
		rowIndex++;
		// Moving forward leaves the insert row. previous() does not do this.
		onInsertRow = false;
	}

	/**
	 * Moves the row index to the previous row.
	 */
	public void previous() {
		// No lower bound is checked, and onInsertRow is left unchanged.
		rowIndex--;
	}

	/**
	 * Sets the row index. No checks will be made whether the actual row exists or not,
	 * it is up to the caller to ensure that.
	 * @param rowIndex the new row index to set
	 */
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	/**
	 * Moves the current row to the virtual insert row.
	 */
	public void moveToInsertRow() {
		onInsertRow = true;
		// The index becomes -1, so isOnRow is true only if an update was logged under -1.
		rowIndex = -1;
	}

	/**
	 * Returns {@code true} if on the insert row, {@code false} otherwise.
	 * @return {@code true} if on the insert row, {@code false} otherwise
	 * @see #moveToInsertRow()
	 */
	public boolean isOnInsertRow() {
		return onInsertRow;
	}

	/**
	 * Returns the row index.
	 * @return row index (0-based)
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * Returns whether the current row index points to an updated or inserted row.
	 * @return {@code true} if the current row index points to an updated or inserted row
	 */
	public boolean isOnRow() {
		return pendingUpdates != null && pendingUpdates.has(rowIndex);
	}

	/**
	 * Clear insert buffer.
	 */
	public void clearInsertValues() {
		insertValues = null;
	}

	/** 
	 * Set a single insert value. This is used when building the insert buffer
	 * prior to a call to {@link #updateRow(TableRef2)}.
	 *
	 * @param columnIndex the 0-based column index to set
	 * @param value the value to set
	 */
	public void setInsertValue(int columnIndex, Object value) {
		// The buffer is sized to the result set columns. If the columns cannot be read, the array
		// has length 0.
		if (insertValues == null) {
			ColumnInfo2[] columns = null;
			try {
				columns = resultSet.getColumns();
			} catch (Exception e) {
				// ignored
			}
			int length = (columns == null ? 0 : columns.length);
			insertValues = new ValueSet(null, new Object[length]);
		}
		insertValues.setValue(columnIndex, value);
	}

	/** Update row.
	 *
	 * <p>
	 * Update row from previously set values using {@link #setInsertValue(int, Object)}.
	 * </p>
	 * <p>
	 * If the row has been successfully updated, the insert buffer is cleared by
	 * calling {@link #clearInsertValues()}.
	 * </p>
	 * @param primaryTable primary table
	 * @throws Exception on execution failure
	 */
	public void updateRow(TableRef2 primaryTable) throws Exception {
		ValueSet insertValues = getInsertValues();
		// Does nothing when no values are buffered or no table is given.
		if (insertValues == null || primaryTable == null) {
			return;
		}

		// Table metadata supplies the key columns. The result set columns supply the SET list.
		ColumnInfo2[] columns = connection.listColumns(primaryTable.getCatalog(), primaryTable.getSchema(), primaryTable.getTable());

		String sql = buildUpdateSql(primaryTable.getTable(), resultSet.getColumns(), getInsertValues());
		StatementHandle statement = new StatementFactory().prepare(connection, 1, sql);
		ResultSetWrapper update = statement.execute(buildInsertParams(insertValues, columns, resultSet.getColumns()));
		// Only when a row changed is it re-read and the buffer cleared. Otherwise the buffer is
		// kept.
		if (update != null && update.getRowCount() > 0) {
			writeRow(primaryTable, insertValues);
			clearInsertValues();
		}
		try {
			if (update != null) {
				update.close();
			}
		} catch (Exception e) {
			// ignored
		}
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Query a single row.
	 * @param primaryTable primary table
	 * @param insertValues values
	 * @throws Exception on execution failure
	 */
	public void writeRow(TableRef2 primaryTable, ValueSet insertValues) throws Exception {
		if (null == primaryTable) {
			return;
		}
		// Re-selects the row by its keys. If it is found, it is logged at the current index. If
		// not, any pending entry for that index is removed.
		ColumnInfo2[] columns = connection.listColumns(primaryTable.getCatalog(), primaryTable.getSchema(), primaryTable.getTable());
		ColumnInfo2[] resultColumns = resultSet.getColumns();
		String sql = buildSelectSql(primaryTable.getTable(), resultColumns);
		StatementHandle statement = new StatementFactory().prepare(connection, 1, sql);
		// Buffered key values take precedence, so a row whose key was just changed is found under
		// the new key.
		ResultSetWrapper update = statement.execute(buildUpdateParams(insertValues, columns, resultColumns));
		try {
			if (update.next()) {
				int length = (resultColumns == null ? 0 : resultColumns.length);
				Object[] values = new Object[length];
				for (int i = 0; i < values.length; i++) {
					// Indexes are 0-based, which matches the column order of buildSelectSql.
					values[i] = update.getObject(i);
				}
				addUpdate(values);
			} else {
				removeUpdate();
			}
		} finally {
			try {
				if (update != null) {
					update.close();
				}
			} catch (Exception e) {
				// ignored
			}
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception e) {
				// ignored
			}
		}
	}

	/**
	 * Returns insert row. Logically, the returned {@link ValueSet} is a valid row in case
	 * {@link #isOnRow()} returns {@code true}.
	 * @return {@link ValueSet} for the current row or {@code null}
	 */
	public ValueSet getInsertRow() {
		if (isOnRow()) {
			return pendingUpdates.get(rowIndex);
		}
		return null;
	}

	/**
	 * Returns the column value either from the {@link ValueSet} returned by
	 * {@link #getInsertRow()} or from the underlying result set.
	 * <p>
	 * If the current row is no updated or newly inserted row (see {@link #isOnRow()}),
	 * the request is forwarded to the underlying result set. Any exceptions
	 * caught are ignored and {@code null} is returned.
	 * </p>
	 * <p>
	 * The caller must ensure that the correct row index is set (see {@link #setRowIndex(int)}).
	 * </p>
	 * @param columnIndex the column index (0-based)
	 * @param jdbcType a type code
	 * @return column value (may be {@code null})
	 */
	private Object getColumnValue(int columnIndex, int jdbcType) {
		Object value = null;

		if (isOnRow()) {
			ValueSet values = getInsertRow();
			try {
				// Errors are swallowed and give null, the same result as an SQL NULL.
				value = values.getValue(columnIndex, jdbcType);
			} catch (Exception e) {
				// ignored
			}
		} else {
			try {
				value = resultSet.getValueAt(columnIndex, jdbcType);
			} catch (Exception e) {
				// ignored
			}
		}

		return value;
	}

	/**
	 * Add an update in the pending update log.
	 *
	 * @param values values
	 */
	private void addUpdate(Object[] values) {
		if (pendingUpdates == null) {
			pendingUpdates = new UpdateLog();
		}
		// Replaces any earlier entry for the same index.
		pendingUpdates.put(rowIndex, values);
	}

	/**
	 * Delete an pending update from the pending update log.
	 */
	private void removeUpdate() {
		if (pendingUpdates != null) {
			pendingUpdates.remove(rowIndex);
		}
	}

	/**
	 * Returns the insert row buffer.
	 * @return insert row buffer
	 */
	private ValueSet getInsertValues() {
		return insertValues;
	}

	/**
	 * Builds parameters to associate with the statement.
	 *
	 * @param insertValues values
	 * @param columns columns
	 * @param resultColumns resultColumns
	 * @return parameter list
	 * @throws Exception on execution failure
	 */
	private ColumnList2 buildInsertParams(ValueSet insertValues, ColumnInfo2[] columns, ColumnInfo2[] resultColumns) throws Exception {
		ColumnList2 params = new ColumnList2();
	
		// Placeholders are numbered in ? order. With two set columns and one key, the values
		// become @1 and @2 and the key becomes @3.
		int index = 1;
		for (int i = 0; i < resultColumns.length; i++) {
			if (insertValues.isSet(i)) {
				Object value = insertValues.getValue(i, -99);
				params.add(new Param("@" + (index++), resultColumns[i].getType(), value));
			}
		}

		for (int i = 0; i < columns.length; i++) {
			ColumnInfo2 column = columns[i];
			if (column.isKey()) {
				int columnIndex = findColumnIndex(resultColumns, column.getName());
				if (columnIndex == -1) {
					// Every table key must appear in the result set, or the update is rejected.
					throw ExceptionFactory.create("", ExceptionFactory.localize("The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. The primary keys are required and the query must contains only one table without functions and must select all primary keys from that table."), new Object[0]);
				}
				// Key values come from the current row before the update, so the WHERE clause
				// matches the stored row.
				params.add(new Param("@" + (index++), column.getType(), getColumnValue(columnIndex, -99)));
			}
		}

		return params;
	}

	/**
	 * Builds parameters to associate with the statement.
	 *
	 * @param insertValues values
	 * @param columns columns
	 * @param resultColumns resultColumns
	 * @return parameter list
	 * @throws Exception on execution failure
	 */
	private ColumnList2 buildUpdateParams(ValueSet insertValues, ColumnInfo2[] columns, ColumnInfo2[] resultColumns) throws Exception {
		ColumnList2 params = new ColumnList2();
		int index = 1;
		for (int i = 0; i < columns.length; i++) {
			ColumnInfo2 column = columns[i];
			if (column.isKey()) {
				int columnIndex = findColumnIndex(resultColumns, column.getName());
				if (columnIndex == -1) {
					throw ExceptionFactory.create("", ExceptionFactory.localize("The Result Set is not updatable. The result must be created with ResultSet.CONCUR_UPDATABLE. The primary keys are required and the query must contains only one table without functions and must select all primary keys from that table."), new Object[0]);
				}
				Object value;
				if (insertValues != null && insertValues.isSet(columnIndex)) {
					value = insertValues.getValue(columnIndex, -99);
				} else {
					value = getColumnValue(columnIndex, -99);
				}
				params.add(new Param("@" + (index++), column.getType(), value));
			}
		}
		return params;
	}

	/**
	 * Builds the update SQL for the prepared statement.
	 *
	 * @param primaryTable name of the primary table.
	 * @param columns columns
	 * @param insertValues values
	 * @return update sql
	 */
	private static String buildUpdateSql(String primaryTable, ColumnInfo2[] columns, ValueSet insertValues) {
		IdentifierQuoter settings = getIdentifierQuote();
		StringBuilder setValues = new StringBuilder();
		// Only buffered columns appear in SET. Setting b with key a gives UPDATE T SET b = ? WHERE
		// (a = ?), with quoted identifiers.
		for (int i = 0; i < columns.length; i++) {
			if (insertValues.isSet(i)) {
				if (setValues.length() > 0) {
					setValues.append(", ");
				}
				setValues.append(settings.quote(columns[i].getName())).append(" = ").append("?");
			}
		}

		StringBuilder keyValues = new StringBuilder();
		for (ColumnInfo2 column : columns) {
			if (column.isKey()) {
				if (keyValues.length() > 0) {
					keyValues.append(" AND ");
				}
				keyValues.append("(").append(settings.quote(column.getName())).append(" = ").append("?").append(")");
			}
		}

		StringBuilder result = new StringBuilder();
		result.append("UPDATE ");
		result.append(settings.quote(primaryTable));
		result.append(" SET ");
		result.append(setValues);
		result.append(" WHERE ");
		result.append(keyValues);

		return result.toString();
	}

	/**
	 * Builds the select SQL for the prepared statement.
	 *
	 * @param primaryTable name of the primary table.
	 * @param columns columns
	 * @return SQL
	 */
	private static String buildSelectSql(String primaryTable, ColumnInfo2[] columns) {
		final IdentifierQuoter settings = getIdentifierQuote();
		StringBuilder columnNames = new StringBuilder();
		StringBuilder keyValues = new StringBuilder();

		// Lists every result column in order so that fetched values line up with their indexes.
		for (ColumnInfo2 column: columns) {
			if (columnNames.length() > 0) {
				columnNames.append(", ");
			}
			columnNames.append(settings.quote(column.getName()));
		}

		for (ColumnInfo2 column: columns) {
			if (column.isKey()) {
				if (keyValues.length() > 0) {
					keyValues.append(" AND ");
				}
				keyValues.append("(").append(settings.quote(column.getName())).append(" = ").append("?").append(")");
			}
		}

		StringBuilder result = new StringBuilder();
		result.append("SELECT ");
		result.append(columnNames);
		result.append(" FROM ");
		result.append(settings.quote(primaryTable));
		result.append(" WHERE ");
		result.append(keyValues);

		return result.toString();
	}

	/**
	 * Searches the column array and returns the position of the column whose name matches
	 * the requested parameter. This search is case-insensitive.
	 * @param columns the column array
	 * @param columnName the column name, which should be looked up
	 * @return 0-based column index or {@code -1} if not found
	 */
	private static int findColumnIndex(ColumnInfo2[] columns, String columnName) {
		// The first case-insensitive match wins. Null input gives -1.
		if (columns != null && columnName != null) {
			for (int i = 0; i < columns.length; i++) {
				String name = columns[i].getName();
				if (name != null && columnName.equalsIgnoreCase(name)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the current identifier quoting settings, by default
	 * {@link IdentifierQuoter#DEFAULT}.
	 * <p>
	 * The settings {@link ConfigKey#IdentifierOpenQuote} and {@link ConfigKey#IdentifierCloseQuote}
	 * override the quotes when both are set; otherwise the configured dialect is used, if any.
	 * </p>
	 * @return identifier quotes settings (always != {@code null})
	 */
	private static IdentifierQuoter getIdentifierQuote() {
		IdentifierQuoter dialectQuotes = IdentifierQuoter.DEFAULT;

		// Settings are read on every call, so changes apply to the next statement.
		String openQuote = CosmosDbRegistry.settings.getSetting(ConfigKey.IdentifierOpenQuote, (String) null);
		String closeQuote = CosmosDbRegistry.settings.getSetting(ConfigKey.IdentifierCloseQuote, (String) null);
		// Both quotes must be set. "[" and "]" give the pattern "[%s]". If only one is set, the
		// dialect is used instead.
		if (openQuote != null && closeQuote != null) {
			// quotes configured explicitly
			dialectQuotes = new IdentifierQuoter(openQuote + "%s" + closeQuote, "@", true, false, true, false, false);
		} else {

			// in case dialect support is available
			try {
				// The dialect may be a DialectSupport or a dialect name. Any failure leaves
				// IdentifierQuoter.DEFAULT.
				Object dialect = CosmosDbRegistry.settings.getObject(ConfigKey.Dialect);
				if (dialect instanceof DialectSupport) {
					DialectSupport dialectSupport = (DialectSupport) dialect;
					if (dialectSupport.getQuoteSettings() != null) {
						dialectQuotes = dialectSupport.getQuoteSettings();
					}
				} else if (dialect != null) {
					dialectQuotes = ExpressionFormatter.forDialect((String) dialect).getQuoter();
				}
			} catch (Exception e) {
			}
		}
		return dialectQuotes;
	}
}
