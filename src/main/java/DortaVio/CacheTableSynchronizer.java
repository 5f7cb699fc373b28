/*
 * Keeps a cache table's schema and rows in step with a source result set. transfer is the entry
 * point. It lazily builds a SyncState and resolves the cache column list through resolveColumns,
 * which may drop, back up, create or alter the table, or in row mode ROW_THREE only merge the
 * schemas in memory. It then maps reader columns onto that list and hands rows to syncRows.
 * syncRows may truncate the table, narrows the transfer mode through optimizeAction, runs a
 * BulkTransfer chosen by createTransfer, and replays any rows the transfer reports as duplicates
 * in a second pass. A backup taken along the way is restored when row syncing fails and dropped
 * after a finished non-dry run.
 */
package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements MetaDataProvider; transfer is its override, and this object is registered as the
 * handler of every BulkTransfer that syncRows creates.
 */
class CacheTableSynchronizer implements MetaDataProvider {
	/**
	 * Holds the state of one sync run, shared through the state field by transfer, syncRows,
	 * resolveColumns, truncateTable and optimizeAction; transfer creates it on first use and sets
	 * the field back to null after a non-dry run.
	 */
	class SyncState {
		public AbstractBackupDropper backup;
		public ColumnInfo2[] columns;
		/**
		 * For each reader column, the index into columns it maps to, or -1 when it maps to none;
		 * syncRows relies on -1 to skip unmapped columns.
		 */
		public Integer[] columnIndexes;
		/**
		 * tableExists records whether the cache table exists after resolveColumns; created and
		 * truncated mark that this run created or truncated it, which lets optimizeAction switch
		 * to insert-only.
		 */
		public boolean tableExists;
		public boolean created;
		public boolean truncated;

		public SyncState() {
			this.backup = null;
			this.columns = null;
			this.columnIndexes = null;
			this.tableExists = false;
			this.created = false;
			this.truncated = false;
		}
	}

	/**
	 * Result of diffColumns: source columns absent from the cache, cache columns that no source
	 * column matched, and matched pairs whose compareColumns flags are non-zero.
	 */
	class ColumnDiff {
		public ColumnInfo2[] addedColumns;
		public ColumnInfo2[] droppedColumns;
		public ColumnChange[] changedColumns;
	}

	/**
	 * Row modes: createTransfer maps 1 through 5 to TempTableBulkTransfer, DirectBulkTransfer,
	 * InsertOnlyTransfer, TempTableBulkInsert and UpdateTransfer, so ROW_TWO selects insert-only
	 * and ROW_FOUR the update transfer. ROW_ZERO is not a mode; it marks rowLimit as unset.
	 */
	public static final int ROW_ZERO = 0;
	public static final int ROW_NONE = 1;
	public static final int ROW_ONE = 2;
	public static final int ROW_TWO = 3;
	public static final int ROW_THREE = 4;
	public static final int ROW_FOUR = 5;

	protected AbstractDbAccess dbAccess;
	protected LogWriter logWriter;
	/**
	 * Passed to every BulkTransfer; not the same value as the batchSize parameters of createTable,
	 * addColumn and changeColumnType, which callers fill from options.startRow.
	 */
	protected int batchSize;
	/** The longest string key of a cache table (the MaxKeyColumnSize default). */
	private static final int MAX_KEY_SIZE = 255;
	protected SyncState state;

	/**
	 * defaultRowLimit is the mode used while rowLimit is ROW_ZERO; the three-argument constructor
	 * defaults it to ROW_NONE.
	 */
	private int defaultRowLimit;
	private int rowLimit;

	public static final String TEMP_TABLE_NAME = "cdata_temporary_table";

	public CacheTableSynchronizer(AbstractDbAccess dbAccess,
			LogWriter logWriter, int batchSize) {
		this(dbAccess, logWriter, batchSize, ROW_NONE);
	}

	public CacheTableSynchronizer(AbstractDbAccess dbAccess,
			LogWriter logWriter, int batchSize, int defaultRowLimit) {
		this.dbAccess = dbAccess;
		this.logWriter = logWriter;
		this.batchSize = batchSize;
		this.defaultRowLimit = defaultRowLimit;
		this.rowLimit = ROW_ZERO;
		this.state = null;
	}

	/**
	 * Returns the explicit mode when one was set, else the default; e.g. with default ROW_NONE and
	 * rowLimit 0 the result is 1, and after setRowLimit(ROW_TWO) it is 3.
	 */
	public int getRowLimit() {
		if (this.rowLimit == ROW_ZERO) {
			return this.defaultRowLimit;
		}

		return this.rowLimit;
	}

	/**
	 * Setting ROW_ZERO restores the default. Any other value also stops syncRows from calling
	 * optimizeAction, which tests this field and not getRowLimit.
	 */
	public void setRowLimit(int value) {
		this.rowLimit = value;
	}

	public void onBeforeSync(TableRef2 table) {

	}

	public void onAfterSync(TableRef2 table) {

	}

	/**
	 * Columns are resolved only on the first call of a run or when primary flag 1 is set, but the
	 * reader-to-column mapping is rebuilt on every call because each reader may carry different
	 * columns. Rows move only when transferAction is above 1; otherwise only the schema work is
	 * done and a fresh ProcessingOptions is returned. On a dry run the state, its columns and any
	 * backup are kept for the next call.
	 */
	@Override
	public ProcessingOptions transfer(ResultSetWrapper reader,
			TableRef2 table, TransferOptions options)
			throws Exception {
		if (state == null) {
			state = new SyncState();
		}

		ProcessingOptions result = new ProcessingOptions();

		if (state.columns == null || options.hasPrimaryFlag(1)) {
			state.columns = resolveColumns(state, table, reader.getColumns(),
					options);
		}

		// Resolve column map
		state.columnIndexes = dbAccess.buildUpdateMapping(reader.getColumns(),
				state.columns, options);

		if (options.transferAction > 1) {
			result = this.syncRows(reader, table, options);
		}

		// Dropping the backup before clearing state means a finished run keeps no backup; the next
		// call builds a new SyncState and resolves the columns again.
		if (!options.dryRun) { // cleanup structures
			if (state.backup != null) {
				state.backup.dropBackup(table);
				state.backup = null;
			}

			state = null;
		}

		return result;
	}

	/**
	 * Needs transfer to have filled state.columns and state.columnIndexes first. On any failure it
	 * restores the backup, if one was taken, and rethrows the same exception.
	 */
	protected ProcessingOptions syncRows(ResultSetWrapper reader,
			TableRef2 table, TransferOptions options)
			throws Exception {

		int rowMode = this.getRowLimit();

		// In ROW_THREE mode the table is never truncated, in line with resolveColumns, which
		// performs no DDL in that mode. Otherwise truncation needs secondary flag 1 and a table
		// that existed before this run; a table this run created is skipped.
		if (ROW_THREE != rowMode) {
			if (options.hasSecondaryFlag(1)
					&& state.tableExists && !state.created) {
				// Truncate
				truncateTable(state, table, options);
			}
		}

		try {
			// The mode may be narrowed only with primary flag 2 and no explicit row limit; with a
			// limit set through setRowLimit the caller's mode is used as is.
			if (options.hasPrimaryFlag(2)
					&& this.rowLimit == ROW_ZERO) {
				rowMode = optimizeAction(this.logWriter, table,
						state, rowMode, options);
			}

			BulkTransfer transfer = createTransfer(options,
					rowMode);

			transfer.setHandler(this);

			ProcessingOptions result = transfer.transfer(reader, table,
					state.columns, state.columnIndexes,
					options);

			// getRowKeys holds the rows the first pass reported. Only values that are Object[] are
			// replayed; other values are ignored.
			HashMap map = transfer.getRowKeys();
			if (map != null && map.size() > 0) {
				boolean hasuKey = false;

				Long time1 = System.currentTimeMillis();

				List cols = new ArrayList();
				// Builds the column list in reader order from the mapping; e.g. columnIndexes {2,
				// -1, 0} yields columns[2] and then columns[0].
				for (int i = 0; i < state.columnIndexes.length; i++) {
					if (state.columnIndexes[i] != -1) {
						cols.add(state.columns[state.columnIndexes[i]]);
					}
				}

				ColumnInfo2[] colArray = new ColumnInfo2[cols.size()];
				for (int i = 0; i < cols.size(); i++) {
					colArray[i] = (ColumnInfo2) cols.get(i);
				}

				// DuplicateRows serves as the reader for the second pass and is passed to transfer
				// in place of the original reader.
				DuplicateRows dupRows = new DuplicateRows(colArray);

				Iterator itr = map.values().iterator();
				while (itr.hasNext()) {
					Object val = itr.next();
					if (val != null && val instanceof Object[]) {
						dupRows.addRow((Object[]) val);
						hasuKey = true;
					}
				}

				if (hasuKey) {

					if (logWriter != null)
						logWriter.log(5, "[ |Q-Id]\t[SQL |Bulk  ] ",
								"Starting update the duplicated rows.", "SQL ", "Bulk  ");

					DialectInfo dinfo = dbAccess.getConfig();
					// The duplicate pass uses UpdateTransfer (ROW_FOUR) only when the first pass
					// was not insert-only and the dialect verb starts with UPDATE; otherwise it
					// inserts through InsertOnlyTransfer. Without primary flag 2, createTransfer
					// ignores the mode and returns RowByRowTransfer.
					if (rowMode != CacheTableSynchronizer.ROW_TWO && StringUtils.startsWith(dinfo.verb, "UPDATE")) {
						transfer = this.createTransfer(options,
								CacheTableSynchronizer.ROW_FOUR);
					} else {
						transfer = this.createTransfer(options,
								CacheTableSynchronizer.ROW_TWO);
					}

					transfer.setHandler(this);

					transfer.transfer(dupRows, table, state.columns,
							state.columnIndexes, options);
				}

				// The elapsed time covers collecting the duplicates and, when any qualified,
				// replaying them; it is logged even when none qualified.
				Long time2 = System.currentTimeMillis();
				if (this.logWriter != null) {
					logWriter.log(1,
							"[ |Q-Id]\t[SQL |Bulk  ] ",
							"Update duplidated rows is finished. Elapsed time: "
									+ (time2 - time1) + "ms", "SQL ", "Bulk  ");
				}
			}

			return result;
		} catch (Exception e) {
			// The backup is restored before rethrowing, so the caller still receives the original
			// exception.
			if (state.backup != null) {
				state.backup.restoreBackup(table);
			}

			throw e;
		}
	}

	/**
	 * Returns the list that state.columns will hold, normally the cache table's schema as re-read
	 * after any DDL. A failure to read the schema counts as a missing table rather than an error.
	 */
	protected ColumnInfo2[] resolveColumns(SyncState state,
			TableRef2 table, ColumnInfo2[] columns,
			TransferOptions options)
			throws Exception {
		ColumnInfo2[] tableSchema = null;
		try {
			tableSchema = dbAccess.getColumns(table.getCatalog(),
					table.getSchema(), table.getName());
		} catch (Exception e) {
			tableSchema = null;
		}

		boolean exists = (tableSchema != null && tableSchema.length > 0);
		// ROW_THREE skips all DDL and builds the column list in memory with mergeColumns.
		if (ROW_THREE == this.getRowLimit()) {
			state.tableExists = exists;
			return this.mergeColumns(columns, tableSchema, options);
		}
		boolean changed = false;

		// With tertiary flag 1, an existing table is dropped when options.backup is 0 and the
		// provider reports DDL support 4, or is backed up with TableBackupState when
		// options.backup is non-zero. After a drop or backup it counts as missing, so the create
		// branch below runs.
		if (exists && options.hasTertiaryFlag(1)) {
			// Drop the table
			if (options.backup == 0) {
				if (dbAccess
						.supportsDdl(4)) {
					dropTable(table);
					exists = false;
				} else {
					this.logMessage(2, "",
							"Skipped table dropping operation.", null);
				}
			} else {
				if (this.state.backup == null) {
					state.backup = new TableBackupState(dbAccess, logWriter);
				}
				this.logMessage(4, "",
						"Backup the table '{0}'", new String[] { table.getDisplayName() });
				state.backup.createBackup(table);
				exists = false;
			}
		}

		// An existing table is altered when DDL support 2 is reported; a missing one is created
		// when support 1 is reported, which also sets state.created. Without support the step is
		// only logged.
		if (exists) {
			if (dbAccess
					.supportsDdl(2)) {
				if (alterColumns(table, columns, tableSchema, options)) {
					changed = true;
				}
			} else {
				this.logMessage(2, "",
						"Skipped table schema alteration operation.", null);
			}
		} else {
			if (dbAccess.supportsDdl(1)) {
				// createTable receives options.startRow as its size multiplier for VARCHAR
				// columns.
				table = this.createTable(table, columns, options.startRow);
				changed = true;
				exists = true;
				state.created = true;
			} else {
				this.logMessage(2, "",
						"Skipped table creation operation.", null);
			}
		}

		state.tableExists = exists;

		// Re-reading after DDL makes the returned schema reflect what the database holds rather
		// than what was requested.
		if (changed) { // refresh schema after any modifications
			tableSchema = dbAccess.getColumns(table.getCatalog(),
					table.getSchema(), table.getName());
		}

		// An empty schema is tolerated only when the provider cannot create tables and source
		// columns exist; the source columns are then returned instead. Every other empty case
		// throws.
		if (tableSchema == null || tableSchema.length == 0) {
			if (! dbAccess.supportsDdl(1) && columns != null && columns.length > 0){
				return columns;
			}else{
				throw new Exception(
						StringUtils
								.format("Unable to retrieve the column information of '{0}' table from '{1}' cache provider.",
										new String[] { table.getName(),
												dbAccess.getProductName() }));
			}
		}
		return tableSchema;
	}

	/**
	 * With options.backup non-zero, a TruncateBackupState is created once per run and a backup is
	 * taken before truncating; syncRows restores it if the transfer fails. state.truncated is set
	 * only after TempTableHelper.truncateTable succeeds, and a failure is logged and rethrown.
	 */
	protected void truncateTable(SyncState state, TableRef2 table,
			TransferOptions options) throws Exception {
		if (options.backup != 0) {
			if (state.backup == null) {
				state.backup = new TruncateBackupState(dbAccess, logWriter);
			}

			this.logMessage(4, "",
					"Backup the table '{0}'", new String[] { table.getDisplayName() });
			state.backup.createBackup(table);
			this.logMessage(4, "",
					"Truncate the table '{0}'.",
					new String[] { table.getDisplayName() });
		}

		try {
			TempTableHelper.truncateTable(dbAccess, table);
			state.truncated = true;
		} catch (Exception e) {
			this.logMessage(4,
					"", "Unable to truncate the table '{0}'.",
					new String[] { table.getDisplayName() });
			throw e;
		}
	}

	/**
	 * Maps each source column to column metadata and issues one CREATE statement formatted for the
	 * Sqlite dialect. A VARCHAR size is the source size times the multiplier argument, e.g. 50 × 4
	 * = 200. A key column whose product exceeds MAX_KEY_SIZE, such as 50 × 6 = 300, is declared
	 * 255 instead. Returns the same table reference it was given.
	 */
	protected TableRef2 createTable(TableRef2 table,
			ColumnInfo2[] columns,
			int batchSize) throws Exception {

		if (table == null || columns == null || columns.length < 1) {
			throw new Exception(
					"Lack of table name or the column information for creating table.");
		}

		ColumnList<ColumnMeta2> meta = new ColumnList();
		ColumnMeta2 item = null;
		for (int i = 0; i < columns.length; i++) {
			item = TableOps.toColumnMeta(columns[i]);
			item.included = true;
			if (columns[i].getDataType() == Types.VARCHAR) {
				item.size = ""
						+ (columns[i].getColumnSize() * batchSize);
				if (columns[i].isKey() && columns[i].getColumnSize() * batchSize > MAX_KEY_SIZE) {
					item.size = "" + MAX_KEY_SIZE; // a key is indexed: MySQL cannot index its long text type
				}
			}
			meta.add(item);
		}

		CreateTableStatement create = new CreateTableStatement(null);
		create.setTable(table);
		create.setColumns(meta);
		
		// Dialect
        ExpressionFormatter dbase = ExpressionFormatter.forDialect("Sqlite");

		QueryStatement query = new QueryStatement(ParsedStatement.parse(dbase.format(create)), 1);

		logQuery(logWriter, 4, query.getStatement(),
				null);

		QueryRequest query2 = null;
		ResultSetWrapper reader = null;
		// The reader and then the request are closed in finally, each in its own try, so a close
		// failure neither hides the original exception nor skips the other close; the other DDL
		// helpers repeat this pattern.
		try {
			query2 = dbAccess.createRequest(query);
			reader = dbAccess.executeReader(query2,
					new ColumnList2(), 0);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
				}
			}

			if (query2 != null) {
				try {
					query2.close();
				} catch (Exception e2) {
				}
			}
		}

		return table;
	}

	/**
	 * Formats a CreateObjectStatement for the table with the default ExpressionFormatter rather
	 * than the Sqlite dialect used by createTable, logs it, and executes it with the same
	 * close-in-finally handling.
	 */
	protected void dropTable(TableRef2 table) throws Exception {

		CreateObjectStatement drop = new CreateObjectStatement(null);
		drop.setTable(table);

		// Dialect
        ExpressionFormatter dbase = ExpressionFormatter.create();
        
        dbase.append(drop);
		
        ParsedStatement pstmt = ParsedStatement.parse( dbase.getText());
        
        QueryStatement query = new QueryStatement(pstmt,
				1);
		
		logQuery(logWriter, 4, query.getStatement(), null);

		QueryRequest query2 = null;
		ResultSetWrapper reader = null;
		try {
			query2 = dbAccess.createRequest(query);
			reader = dbAccess.executeReader(query2,
					new ColumnList2(), 0);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
				}
			}

			if (query2 != null) {
				try {
					query2.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Applies the diff in three passes: added columns, then changed columns, then dropped columns,
	 * each gated by a tertiary option flag. Without flag 2 an added column aborts with an
	 * exception, while the other flags only cause a logged skip. A failed DDL step is logged and
	 * rethrown, and earlier changes stay in place. Returns false with no work when either schema
	 * is null. Returns true when a column was added, renamed or retyped; a drop alone does not set
	 * it.
	 */
	protected boolean alterColumns(TableRef2 table,
			ColumnInfo2[] sourceSchema,
			ColumnInfo2[] cacheSchema,
			TransferOptions options)
			throws Exception {

		boolean changed = false;

		if (sourceSchema == null || cacheSchema == null) {
			return false;
		}

		ColumnDiff columns = diffColumns(sourceSchema, cacheSchema,
				options);
		for (ColumnInfo2 item : columns.addedColumns) {

			if (logWriter != null) {
				logWriter.log(
						5,
						"",
						"[ |Q-Id]\t[{1}|{2}] Column [{0}] can't be found in the cache.",
						new String[]{item.getName(), "META", "Cache "  }, "META", "Cache ");
			}

			if (!options.hasTertiaryFlag(2)) {
				throw ExceptionFactory
						.create("",
								"Unable to cache data. The table schema has been modified.",
								new Object[0]);
			}

			try {
				addColumn(table, item, options.startRow);

				if (logWriter != null) {
					logWriter.log(5, "",
							"[ |Q-Id]\t[{1}|{2}] The column [{0}] has been added to the schema.",
							new String[]{item.getName(), "META", "Schema"}, "META", "Schema");
				}

				changed = true;
			} catch (Exception e) {
				if (logWriter != null) {
					logWriter.log(
							1,
							"",
							"[ |Q-Id]\t[{2}|{3}] Unable to add the column [{0}] to the schema. {1}",
							new String[]{item.getName(), StringUtils.getMessage(e), "META", "Schema"  }, "META", "Schema");
				}

				throw e;
			}
		}

		for (ColumnChange item : columns.changedColumns) {
			// A rename (flag 4) happens only with tertiary flag 8; without that flag, continue
			// also skips this column's type and size checks.
			if (item.hasFlag(4)) {
				if (logWriter != null) {
					logWriter.log(
							5,
							"",
							"[ |Q-Id]\t[{2}|{3}] Column name [{0}] does not match the name [{1}] found in the cache.",
							new String[]{item.newColumn.getName(), item.oldColumn.getLabel(), "META", "Cache " }, "META", "Cache ");
				}

				if (!options.hasTertiaryFlag(8)) {
					if (logWriter != null) {
						logWriter.log(
								2,
								"",
								"[ |Q-Id]\t[{1}|{2}] Skip the rename operation for column [{0}].",
								new String[]{item.oldColumn.getLabel(), "META", "Schema"  }, "META", "Schema");
					}

					continue;
				}

				try {
					renameColumn(table, item.oldColumn,
							item.newColumn);

					if (logWriter != null) {
						logWriter.log(5, "",
								"[ |Q-Id]\t[{1}|{2}] The column [{0}] has been modify from the schema.",
								new String[]{item.newColumn.getName(), "META", "Schema" }, "META", "Schema");
					}

					changed = true;
				} catch (Exception e) {
					if (logWriter != null) {
						logWriter.log(
								1,
								"",
								"[ |Q-Id]\t[{2}|{3}] Unable to modify the column [{0}] from the schema. {1}",
								new String[]{item.newColumn.getName(), StringUtils.getMessage(e), "META", "Schema" }, "META", "Schema");
					}

					throw e;
				}
			}

			// A type mismatch (flag 2) takes precedence: changeColumnType then applies the new
			// size as well, so the size-only branch runs only when the types match.
			if (item.hasFlag(2)) {
				if (logWriter != null) {
					logWriter.log(
							5,
							"",
							"[ |Q-Id]\t[{3}|{4}] Column [{0}] data type ({1}) mismatches to the data type found in the cache ({2}).",
							new String[]{item.newColumn.getName(),
									item.newColumn.getDataType() + "", item.oldColumn.getDataType() + "", "META", "Cache " }, "META", "Cache ");
				}

				if (!options.hasTertiaryFlag(32)) {
					if (logWriter != null) {
						logWriter.log(
								2,
								"",
								"[ |Q-Id]\t[{1}|{2}] Skip the data type alteration for column [{0}].",
								new String[]{item.oldColumn.getLabel(), "META", "Schema" }, "META", "Schema");
					}
				} else {
					try {
						changeColumnType(table,
								item.oldColumn, item.newColumn,
								options.startRow);

						if (logWriter != null) {
							logWriter.log(
									5,
									"",
									"[ |Q-Id]\t[{1}|{2}] The column [{0}] data type has been modified from the schema.",
									new String[]{item.newColumn.getName(), "META", "Schema" }, "META", "Schema");
						}

						changed = true;
					} catch (Exception e) {
						if (logWriter != null) {
							logWriter.log(
									1,
									"",
									"[ |Q-Id]\t[{2}|{3}] Unable to modify the column [{0}] data type from the schema. {1}",
									new String[]{item.newColumn.getName(), StringUtils.getMessage(e), "META", "Schema" }, "META", "Schema");
						}

						throw e;
					}
				}
			} else {
				if (item.hasFlag(1)) {
					if (logWriter != null) {
						logWriter.log(
								2,
								"",
								"[ |Q-Id]\t[{3}|{4}] Column [{0}] size ({1}) mismatches the column size found in the cache ({2}).",
								new String[]{item.newColumn.getName(),
										item.newColumn.getColumnSize() + "",
										item.oldColumn.getColumnSize() + "", "META", "Cache " }, "META", "Cache ");
					}

					if (!options.hasTertiaryFlag(16)) {
						if (logWriter != null) {
							logWriter.log(
									2,
									"",
									"[ |Q-Id]\t[{1}|{2}] Skip the column size alteration for column [{0}].",
									new String[]{item.oldColumn.getLabel(), "META", "Schema"  }, "META", "Schema");
						}
					} else {
						try {
							changeColumnType(table,
									item.oldColumn, item.newColumn,
									options.startRow);

							if (logWriter != null) {
								logWriter.log(
										5,
										"",
										"[ |Q-Id]\t[{1}|{2}] The column [{0}] size has been modify from the schema.",
										new String[]{item.newColumn.getName(), "META", "Schema"  }, "META", "Schema");
							}

							changed = true;
						} catch (Exception e) {
							if (logWriter != null) {
								logWriter.log(
										1,
										"",
										"[ |Q-Id]\t[{2}|{3}] Unable to modify the column [{0}] size from the schema. {1}",
										new String[]{item.newColumn.getName(), StringUtils.getMessage(e), "META", "Schema"  }, "META", "Schema");
							}

							throw e;
						}
					}
				}
			}
		}

		// droppedColumns are cache columns that no source column matched; they are removed only
		// with tertiary flag 4.
		for (ColumnInfo2 item : columns.droppedColumns) {

			if (logWriter != null) {
				logWriter.log(
						5,
						"",
						"[ |Q-Id]\t[{1}|{2}] Column [{0}] in the cache can't be found from the schema.",
						new String[]{item.getLabel(), "META", "Schema"  }, "META", "Schema");
			}

			if (!options.hasTertiaryFlag(4)) {
				if (logWriter != null) {
					logWriter.log(
							2,
							"",
							"[ |Q-Id]\t[{1}|{2}] Skip the drop column operation for column [{0}].",
							new String[]{item.getLabel(), "META", "Schema"  }, "META", "Schema");
				}
			} else {
				try {
					dropColumn(table, item);

					if (logWriter != null) {
						logWriter.log(5, "",
								"[ |Q-Id]\t[{1}|{2}] The column [{0}] has been drop from the schema.",
								new String[]{item.getName(), "META", "Schema"  }, "META", "Schema");
					}
				} catch (Exception e) {
					if (logWriter != null) {
						logWriter.log(
								1,
								"",
								"[ |Q-Id]\t[{2}|{3}] Unable to drop the column [{0}] from the schema. {1}",
								new String[]{item.getName(), StringUtils.getMessage(e), "META", "Schema"  }, "META", "Schema");
					}

					throw e;
				}
			}
		}

		return changed;
	}

	/**
	 * Issues one ALTER TABLE add-column statement in the Sqlite dialect. The VARCHAR size uses the
	 * same multiplication as createTable, e.g. 30 × 4 = 120, but without the MAX_KEY_SIZE cap.
	 */
	protected void addColumn(TableRef2 table, ColumnInfo2 column,
			int batchSize) throws Exception {
		if (table == null || column == null) {
			throw new Exception(
					"Lack of table name or the column information for adding column.");
		}

		ColumnList<ColumnMeta2> meta = new ColumnList();
		ColumnMeta2 item = TableOps.toColumnMeta(column);
		item.included = true;
		if (column.getDataType() == Types.VARCHAR) {
			item.size = ""
					+ (column.getColumnSize() * batchSize);
		}
		meta.add(item);
		AddColumnOperation op = new AddColumnOperation(meta, false, false);

		AlterTableStatement item2 = new AlterTableStatement(false, op);
		item2.setTable(table);

		// Dialect
        ExpressionFormatter dbase = ExpressionFormatter.forDialect("Sqlite");
		
        QueryStatement query = new QueryStatement(ParsedStatement.parse(dbase.format(item2)), 1);

		logQuery(logWriter, 4, query.getStatement(),
				null);

		QueryRequest query2 = null;
		ResultSetWrapper reader = null;
		try {
			query2 = dbAccess.createRequest(query);
			reader = dbAccess.executeReader(query2,
					new ColumnList2(), 0);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
				}
			}

			if (query2 != null) {
				try {
					query2.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Keeps the cache column's label as the name and takes type, size and scale from the new
	 * column. A VARCHAR size is multiplied, e.g. 20 × 5 = 100, while other types keep the source
	 * size. Formatted with the default ExpressionFormatter.
	 */
	protected void changeColumnType(TableRef2 table,
			ColumnInfo2 oldColumn, ColumnInfo2 newColumn,
			int batchSize)
			throws Exception {
		if (table == null || oldColumn == null || newColumn == null) {
			throw new Exception(
					"Lack of the table name or the column information for changing column data type or column size or scale.");
		}

		ColumnList<ColumnMeta2> metas = new ColumnList();
		ColumnMeta2 meta = new ColumnMeta2();
		meta.name = oldColumn.getLabel();
		meta.typeName = TableRefCollector
				.toSqlType(newColumn.getDataType());
		if (newColumn.getDataType() == Types.VARCHAR) {
			meta.size = ""
					+ (newColumn.getColumnSize() * batchSize);
		} else {
			meta.size = "" + newColumn.getColumnSize();
		}
		meta.scale = "" + newColumn.getDecimalDigits();
		metas.add(meta);

		AlterColumnStatement item = new AlterColumnStatement(metas);

		AlterTableStatement item2 = new AlterTableStatement(null);
		item2.setTable(table);
		item2.addOperation(item);

		ExpressionFormatter dbase = ExpressionFormatter.create();
        
        dbase.append(item2);
        QueryStatement query = new QueryStatement(ParsedStatement.parse( dbase.getText()), 1);

		logQuery(logWriter, 4, query.getStatement(),
				null);

		QueryRequest query2 = null;
		ResultSetWrapper reader = null;
		try {
			query2 = dbAccess.createRequest(query);
			reader = dbAccess.executeReader(query2,
					new ColumnList2(), 0);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
				}
			}

			if (query2 != null) {
				try {
					query2.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Renames the cache column's label to the source column's name through an ALTER TABLE rename
	 * operation; unlike the other DDL helpers, it does not call logQuery.
	 */
	protected void renameColumn(TableRef2 table,
			ColumnInfo2 oldColumn, ColumnInfo2 newColumn)
			throws Exception {
		if (table == null || oldColumn == null || newColumn == null) {
			throw new Exception(
					"Lack of the table name or the column information for changing column name.");
		}

		String oldName = oldColumn.getLabel();
		String newName = newColumn.getName();

		ColumnRef left = new ColumnRef(oldName);
		ColumnRef right = new ColumnRef(newName);
		RenameColumnOperation op = new RenameColumnOperation(left, right);

		AlterTableStatement item = new AlterTableStatement(null);
		item.setTable(table);
		item.addOperation(op);

		ExpressionFormatter dbase = ExpressionFormatter.create();
        
        dbase.append(item);
        QueryStatement query = new QueryStatement(ParsedStatement.parse( dbase.getText()), 1);

		QueryRequest query2 = null;
		ResultSetWrapper reader = null;
		try {
			query2 = dbAccess.createRequest(query);
			reader = dbAccess.executeReader(query2,
					new ColumnList2(), 0);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
				}
			}

			if (query2 != null) {
				try {
					query2.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Drops the cache column by its label; a null table or blank label throws before any SQL is
	 * built.
	 */
	protected void dropColumn(TableRef2 table, ColumnInfo2 column)
			throws Exception {
		String columnName = column.getLabel();

		if (table == null || StringUtils.isBlank(columnName)) {
			throw new Exception(
					"Lack of the table name or the column name for dropping column.");
		}

		ColumnMeta2 item = new ColumnMeta2();
		ColumnList<ColumnMeta2> items = new ColumnList<ColumnMeta2>();
		items.add(item);
		item.name = columnName;
		DropColumnOperation op = new DropColumnOperation(items, false);

		AlterTableStatement item2 = new AlterTableStatement(false, op);
		item2.setTable(table);

		// Dialect
        ExpressionFormatter dbase = ExpressionFormatter.forDialect("Sqlite");
		
        QueryStatement query = new QueryStatement(ParsedStatement.parse(dbase.format(item2)), 1);

		logQuery(logWriter, 4, query.getStatement(),
				null);

		QueryRequest query2 = null;
		ResultSetWrapper reader = null;
		try {
			query2 = dbAccess.createRequest(query);
			reader = dbAccess.executeReader(query2, new ColumnList2(),
					0);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
				}
			}

			if (query2 != null) {
				try {
					query2.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Returns 2 when the data types differ and 0 otherwise, so the result can be ORed into the
	 * flags of compareColumns.
	 */
	protected int compareType(ColumnInfo2 column1,
			ColumnInfo2 column2) {
		if (column1.getDataType() != column2.getDataType()) {
			return 2;
		}

		return 0;
	}

	/**
	 * Flags 1 when a VARCHAR source column is wider than the cache size divided by the multiplier,
	 * which undoes the multiplication applied at creation. The division is integer: source 100,
	 * cache 300 and multiplier 4 give 300 / 4 = 75, and 100 > 75 sets the flag, while a source of
	 * 75 would not. A multiplier of 0 makes the division throw ArithmeticException.
	 */
	protected int compareSize(ColumnInfo2 column1,
			ColumnInfo2 column2, int batchSize) {
		if (column1.getDataType() == Types.VARCHAR) {
			if (column1.getColumnSize() > column2
					.getColumnSize()
					/ batchSize) {
				return 1;
			}
		}

		return 0;
	}

	/**
	 * Builds a bit set: 4 when the source name does not match the cache label but the source label
	 * does, 2 for a type difference, and 1 for a size difference. A column with matching names, a
	 * changed type and a too-narrow size gets 2 | 1 = 3.
	 */
	protected ColumnChange compareColumns(
			ColumnInfo2 column1, ColumnInfo2 column2,
			TransferOptions options) {
		int flags = 0;

		String label1 = column1.getLabel();
		String name1 = column1.getName();
		String label2 = column2.getLabel();

		if (!TempTableHelper.namesMatch(name1, label2, options.verbose)
				&& TempTableHelper.namesMatch(label1, label2, options.verbose)) {
			flags |= 4;
		}

		flags |= compareType(column1, column2);
		flags |= compareSize(column1, column2, options.startRow);

		return new ColumnChange(column1, column2, flags);
	}

	/**
	 * With no logWriter, nothing is logged.
	 */
	protected void logMessage(int level, String header,
			String message, String[] params) {
		if (this.logWriter != null) {
			logWriter.log(level, header, message, params);
		}
	}

	/**
	 * Joins the parameters as key='value' separated by commas. An unnamed parameter is keyed p
	 * plus its 1-based position among all parameters, and a null value prints as NULL; a named id
	 * of 5 followed by an unnamed null gives id='5',p2='NULL'. Null input yields an empty string.
	 */
	protected static String formatParameters(ColumnList2 parameters) {
		StringBuffer result = new StringBuffer();

		if (parameters != null) {
			int index = 1;

			for (Param item : parameters.params()) {
				if (result.length() > 0) {
					result.append(",");
				}

				String key = (item.getName() == null) ? ("p" + index) : item
						.getName();
				String val = item.getStringValue();

				if (val == null) {
					val = "NULL";
				}

				result.append(key).append("=").append("'").append(val)
						.append("'");
				index++;
			}
		}

		return result.toString();
	}

	/**
	 * Logs the SQL at the given level and appends the arguments only when formatParameters
	 * produced non-blank text; a null writer or query logs nothing.
	 */
	protected static void logQuery(
			LogWriter logWriter, int level,
			ParsedStatement query, ColumnList2 parameters) {
		if (logWriter == null || query == null) {
			return;
		}

		StringBuffer message = new StringBuffer();
		message.append(MessageFormatter.format(
				"Executing cache query: [{0}]", new Object[] { query.getSql() }));

		String params = formatParameters(parameters);
		if (!StringUtils.isBlank(params)) {
			message.append(" ").append(
					MessageFormatter.format("Args: [{0}].",
							new Object[] { params }));
		}

		logWriter.log(level, "[ |Q-Id]\t[META|Cache ] ", message.toString(), "META", "Cache ");
	}

	/**
	 * Only ROW_NONE and ROW_ONE are narrowed; other modes come back unchanged. A table created or
	 * truncated in this run switches to ROW_TWO unless options.overwrite is set. A column list
	 * without any primary key also switches to ROW_TWO, and that switch is logged.
	 */
	private static int optimizeAction(LogWriter logWriter,
			TableRef2 table, CacheTableSynchronizer.SyncState state,
			int mode, TransferOptions options) {

		if (mode == CacheTableSynchronizer.ROW_NONE
				|| mode == CacheTableSynchronizer.ROW_ONE) {
			if (state.created || state.truncated) {
				if (!options.overwrite) {
					return CacheTableSynchronizer.ROW_TWO;
				}
			}

			boolean hasKey = false;
			ColumnInfo2[] columns = state.columns;
			int count = columns.length;

			for (int index = 0; index < count; ++index) {
				ColumnInfo2 item = columns[index];
				if (item.isPrimaryKey()) {
					hasKey = true;
					break;
				}
			}

			if (!hasKey) {
				mode = CacheTableSynchronizer.ROW_TWO;

				if (logWriter != null) {
					logWriter
							.log(5, "[ |Q-Id]\t[SQL |Transc] ",
									("Optimize the action to Insert Only since there\'s no primary key found in the table \'" + table
											.quote('[', ']')) + "\'", "SQL ", "Transc");
				}
			}
		}

		return mode;
	}

	/**
	 * Matches each source column to the cache by name, then by label, passing options.verbose to
	 * indexOfColumn. Each matched cache column is passed to the locator's removeColumn, and
	 * droppedColumns is whatever the locator returns afterwards. Pairs whose flags are zero are
	 * left out of changedColumns.
	 */
	private ColumnDiff diffColumns(
			ColumnInfo2[] sourceSchema, ColumnInfo2[] cacheSchema,
			TransferOptions options) throws Exception {
		List<ColumnInfo2> addedColumns = new ArrayList();
		List<ColumnChange> changedColumns = new ArrayList();
		ColumnLocator columnLocator = new ColumnLocator(cacheSchema);
		ColumnDiff result = null;
		ColumnInfo2[] columns = sourceSchema;
		int count = sourceSchema.length;

		for (int i = 0; i < count; ++i) {
			ColumnInfo2 item = columns[i];
			int index = TempTableHelper.indexOfColumn(cacheSchema,
					item.getName(), options.verbose);
			if (index == -1) {
				index = TempTableHelper.indexOfColumn(cacheSchema,
						item.getLabel(), options.verbose);
			}

			if (index > -1) {
				ColumnInfo2 oldColumn = cacheSchema[index];
				ColumnChange newGroup = this.compareColumns(item,
						oldColumn, options);
				columnLocator.removeColumn(oldColumn);

				if (newGroup.flags > 0) {
					changedColumns.add(newGroup);
				}
			} else {
				addedColumns.add(item);
			}
		}

		result = this.new ColumnDiff();
		result.addedColumns = addedColumns
				.toArray(new ColumnInfo2[addedColumns.size()]);
		result.changedColumns = changedColumns
				.toArray(new ColumnChange[changedColumns.size()]);
		result.droppedColumns = columnLocator.toArray();

		return result;
	}

	/**
	 * Primary flag 2 selects a bulk transfer by mode, and any mode outside 1 to 5 throws.
	 * Otherwise primary flag 4 selects RowByRowTransfer whatever the mode, and with neither flag
	 * set it throws.
	 */
	private BulkTransfer createTransfer(TransferOptions options, int mode) throws Exception {
        if (options.hasPrimaryFlag(2)) {
            switch (mode) {
                case 1:
                    return new TempTableBulkTransfer(this.dbAccess, this.logWriter, this.batchSize);
                case 2:
                    return new DirectBulkTransfer(this.dbAccess, this.logWriter, this.batchSize);
                case 3:
                    return new InsertOnlyTransfer(this.dbAccess, this.logWriter, this.batchSize);
                case 4:
                    return new TempTableBulkInsert(this.dbAccess, this.logWriter, this.batchSize);
                case 5:
                	return new UpdateTransfer(this.dbAccess, this.logWriter, this.batchSize);
                default:
                    throw new Exception("Unable the transfer rows because the \'Bulk Write Mode\' is not supported.");
            }
        } else if (options.hasPrimaryFlag(4)) {
            return new RowByRowTransfer(this.dbAccess, this.logWriter, this.batchSize);
        } else {
            throw new Exception("Unable the transfer rows because the \'Bulk Transfer Action\' is not supported.");
        }
    }
	
	
	
	/**
	 * Builds the column list for ROW_THREE without touching the database. It starts from the cache
	 * schema and applies the same flag rules as alterColumns to an in-memory locator. Returns the
	 * source columns unchanged when the cache schema is null or empty, or when primary flag 1 and
	 * tertiary flag 1 are both set.
	 */
	private ColumnInfo2[] mergeColumns(
			ColumnInfo2[] sourceSchema, ColumnInfo2[] cacheSchema,
			TransferOptions options) throws Exception {
		if (! (cacheSchema != null && cacheSchema.length != 0)){
			return sourceSchema;
		}
		
		if (options.hasPrimaryFlag(1) && options.hasTertiaryFlag(1)){
			return sourceSchema;
		}
		
		
		ColumnDiff columns = diffColumns(sourceSchema, cacheSchema, options);
		// A separate locator over the cache schema collects the result, apart from the one
		// diffColumns used for matching.
		ColumnLocator locator = new ColumnLocator(cacheSchema);
		
		// Added columns are appended only with tertiary flag 2; otherwise the first one throws, as
		// in alterColumns.
		for (ColumnInfo2 item : columns.addedColumns) {
			if (options.hasTertiaryFlag(2)){
				locator.addColumn(item);
				continue;
			}
			
			throw ExceptionFactory
					.create("",
							"Unable to cache data. The table schema has been modified.",
							new Object[0]);
		}
		
		for (ColumnChange item : columns.changedColumns) {
			 

			if (item.hasFlag(4) ) {
			    // Without tertiary flag 8, continue also skips the type and size handling for this
			    // column, as in alterColumns.
			    if (!options.hasTertiaryFlag(8)){
					continue;
				}
				
				
				ColumnInfo2 newColumn = item.oldColumn;
			    int index = locator.indexOfColumn(newColumn);
			    if (index > -1){
			    	locator.setColumn(index,  ColumnInfo2.copyWith(newColumn, newColumn.getCatalogName(),
							newColumn.getSchemaName(), newColumn.getTableName(),
							newColumn.getColumnName(), newColumn.getOrdinal(),
							newColumn.getLabel(), newColumn.getName(),
							newColumn.getDataType(), newColumn.getDefaultValue(),
							newColumn.getColumnSize(), newColumn.getNullability(),
							newColumn.getDecimalDigits(), newColumn.getRadix(),
							newColumn.getDescription(), newColumn.isWritable(),
							newColumn.isSearchable(), newColumn.isAutoIncrement(),
							newColumn.isPrimaryKey(), newColumn.isSigned(),
							newColumn.isCurrency(), newColumn.isFixedLength()));
			    }
			    
			    
			}

			
			int newSize;
			
			// A VARCHAR width is scaled by options.startRow, e.g. 40 × 3 = 120, the same product
			// createTable would declare.
			if (item.newColumn.getDataType() == Types.VARCHAR) {
				newSize = item.newColumn.getColumnSize() * options.startRow;
			} else {
				newSize = item.newColumn.getColumnSize();
			}
			
			// With tertiary flag 32, a type change replaces the cache entry. It keeps the entry's
			// names and flags but takes type, default, size, nullability and decimal digits from
			// the source. With tertiary flag 16, a size-only change replaces just the size.
			if (item.hasFlag(2)) {
				if (options.hasTertiaryFlag(32)){
				    ColumnInfo2 source = item.oldColumn;
				    int index = locator.indexOfColumn(source);
				    if (index > -1){
				    	locator.setColumn(index,  ColumnInfo2.copyWith(source, source.getCatalogName(),
								source.getSchemaName(), source.getTableName(),
								source.getColumnName(), source.getOrdinal(),
								source.getLabel(), source.getName(),
								item.newColumn.getDataType(), item.newColumn.getDefaultValue(),
								newSize, item.newColumn.getNullability(),
								item.newColumn.getDecimalDigits(), source.getRadix(),
								source.getDescription(), source.isWritable(),
								source.isSearchable(), source.isAutoIncrement(),
								source.isPrimaryKey(), source.isSigned(),
								source.isCurrency(), source.isFixedLength()));
				    }
				
				}
			} else {
				if (item.hasFlag(1)) {

					if (options.hasTertiaryFlag(16)){
					    ColumnInfo2 source = item.oldColumn;
					    int index = locator.indexOfColumn(source);
					    if (index > -1){
					    	locator.setColumn(index,  ColumnInfo2.copyWith(source, source.getCatalogName(),
									source.getSchemaName(), source.getTableName(),
									source.getColumnName(), source.getOrdinal(),
									source.getLabel(), source.getName(),
									source.getDataType(), source.getDefaultValue(),
									newSize, source.getNullability(),
									source.getDecimalDigits(), source.getRadix(),
									source.getDescription(), source.isWritable(),
									source.isSearchable(), source.isAutoIncrement(),
									source.isPrimaryKey(), source.isSigned(),
									source.isCurrency(), source.isFixedLength()));
					    }
					}
				}
			}
			
		}

		// Unmatched cache columns are removed from the result only with tertiary flag 4.
		for (ColumnInfo2 item : columns.droppedColumns) {
			if (options.hasTertiaryFlag(4)){
				locator.removeColumn(item);
			}
		}
		
		return locator.toArray();
	}	

}
