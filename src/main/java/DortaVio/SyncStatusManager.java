/*
 * Keeps the sync status table and its backup aligned with the handler versions it knows.
 * findHandler reads a table's columns and returns the first handler whose column check accepts
 * them, or null. syncStatus uses this to either restore a backup row into the status table, or
 * back up an inactive status table and restore its row into a newly created table. writeStatus
 * always returns 1, so syncStatus yields 0 or 1.
 */
package DortaVio;

public class SyncStatusManager {
	private static String statusTableName = "CDATA_SYNC_STATUS";
	private static String backupTableName = "CDATA_SYNC_STATUS_BACKUP";
	/**
	 * Order matters: findHandler takes the first handler whose column check matches, and
	 * latestHandler returns element 0, which writeStatus uses to create a new table.
	 */
	private static StatusTableBase[] versionHandlers = new StatusTableBase[] {
		new StatusTableV1Handler(),
		new ReplicationStatusTable(),
		new StatusTableV3Handler(),
		new StatusTableV4Handler()
	};
	private Connection2 settings;
	private MetadataReader metadata;
	private TableRef2 statusTable;
	private TableRef2 backupStatusTable;
	private Context2 context;
	public SyncStatusManager(Connection2 settings, MetadataReader metadata,Context2 context) {
		this.settings = settings;
		this.context = context;
		this.metadata = metadata;
		String catalog = this.settings.getCatalog();
		String schema = this.settings.getSchema();
		// Both table references take the connection's catalog and schema once, here.
		statusTable = new TableRef2(catalog,schema,statusTableName);
		backupStatusTable = new TableRef2(catalog,schema,backupTableName);
	}
	public int syncStatus(JdbcConnection con, String schema, String tblName) throws Exception {
		int result = 0;
		StatusTableBase currentTable = findHandler(statusTable);
		// With no usable status table, the backup is the only source of a row. If neither table
		// exists, result stays 0 and nothing is written.
		if (currentTable == null) {
			//Check for backup table with status data.
			StatusTableBase backupTable = findHandler(backupStatusTable);
			if (backupTable != null) {
				StatusRow existing;
				try {
					existing = backupTable.fetchRows(con, schema, tblName);
				} catch (Exception ex) {
					throw new Exception("Unable to query the status table.", ex);
				}
				if (existing != null) {
					try {
						//Restore the backed up status.
						result = writeStatus(currentTable, existing, con, schema, tblName);
					} catch (Exception ex) {
						throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", ex);
					}
				}
			}
		} else {
			// An active status table is kept, and the backup row, if there is one, is written into
			// it by update or insert.
			if (currentTable.isActive()) {
				StatusTableBase backupTable = findHandler(backupStatusTable);
				if (backupTable != null) {
					StatusRow existing;
					try {
						existing = backupTable.fetchRows(con, schema, tblName);
					} catch (Exception ex) {
						throw new Exception("Unable to query the status table.", ex);
					}
					if (existing != null) {
						try {
							//Restore the backed up status.
							result = writeStatus(currentTable, existing, con, schema, tblName);
						} catch (Exception ex) {
							throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", ex);
						}
					}
				}
			} else {
				//If there is an existing backup table, remove it.  
				StatusTableBase backupTable = findHandler(backupStatusTable);
				// Any earlier backup is dropped before upgradeStatusTable calls
				// TableOps.backupTable with the backup name.
				if (backupTable != null) {
					backupTable.dropTable();
					backupTable = null;
				}
				//It's an old version, so upgrade it.
				try {
					backupTable = upgradeStatusTable(currentTable);
				} catch (Exception ex) {
					throw new Exception("Failed to backup the old status row.", ex);
				}
				// Setting this to null makes writeStatus take its create branch, inserting into a
				// table built from latestHandler. Otherwise writeStatus would reject the old table
				// as inactive.
				currentTable = null;
				StatusRow existing;
				try {
					existing = backupTable.fetchRows(con, schema, tblName);
				} catch (Exception ex) {
					throw new Exception("Unable to query the status table.", ex);
				}
				if (existing != null) {
					try {
						//Restore the backed up status.
						result = writeStatus(currentTable, existing, con, schema, tblName);
					} catch (Exception ex) {
						throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", ex);
					}
				}
			}
		}
		return result;
	}
	/** The number of status rows of a statement for a source and destination (0 or 1). */
	public int countStatusRows(JdbcConnection con, String source, String destination) throws Exception {
		StatusTableBase currentTable = findHandler(statusTable);
		// A missing or unrecognized status table counts as no rows instead of failing.
		if (currentTable == null) {
			return 0;
		}
		return currentTable.fetchRows(con, source, destination) != null ? 1 : 0;
	}
	public boolean needsUpgrade() {
		StatusTableBase existing = findHandler(statusTable);
		// True only when a recognized table exists but its handler is not active; a missing table
		// needs no upgrade.
		return (existing != null && !existing.isActive());
	}
	static StatusTableBase latestHandler() {
		return versionHandlers[0];
	}
	private StatusTableBase findHandler(TableRef2 table) {
		ColumnInfo2[] cols;
		try {
			// Any metadata error becomes null, so callers cannot tell an absent table from a
			// failed read.
			cols = metadata.getColumns(table.getCatalog(), table.getSchema(), table.getName());
		} catch (Exception ex) {
			return null;
		}
		for (StatusTableBase current : versionHandlers) {
			if (current.matchesColumns(cols)) {
				return current.createInstance(settings, metadata, table, context);
			}
		}
		return null;
	}
	private int writeStatus(StatusTableBase existingTable, StatusRow existingRow, 
		JdbcConnection con, String schema, String tblName) throws Exception {
		if (existingTable == null) {
			StatusTableBase newTable = latestHandler().createInstance(settings, metadata, statusTable, context);
			newTable.create();
			newTable.insertRow(existingRow);
		} else {
			if (!existingTable.isActive()) {
				throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is not the latest version.");
			}
			// The row is updated if one already exists for schema and tblName and inserted
			// otherwise, so repeating a restore does not add a second row.
			if (existingTable.fetchRows(con, schema, tblName) != null) {
				existingTable.updateRow(existingRow);
			} else {
				existingTable.insertRow(existingRow);
			}
		}
		return 1;
	}
	private StatusTableBase upgradeStatusTable(StatusTableBase current) throws Exception {
		if (current == null) {
			throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table does not exist.");
		}
		// Only an existing, inactive table may be backed up here; both checks throw before any
		// backup is made.
		if (current.isActive()) {
			throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is already the latest version.");
		}
		TableOps.backupTable(metadata, statusTable, backupStatusTable);
		// Returns a handler of the same version as current, bound to the backup name, so
		// syncStatus can read the old row from the backup.
		return current.createInstance(settings, metadata, backupStatusTable, context);
	}
}
