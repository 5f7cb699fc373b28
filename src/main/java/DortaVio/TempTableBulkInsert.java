/*
 * Loads rows into a target table in two stages. It first inserts them into a freshly created
 * temporary table named after the target, then moves them into the target by copying into an
 * existing table or renaming the temporary table when the target is absent. transfer runs the
 * whole sequence while holding the service's monitor, and logs each step. statementHandler is set
 * from the service during transfer and read by executeBatch.
 */
package DortaVio;

import java.sql.PreparedStatement;

class TempTableBulkInsert extends BulkTransfer
{
    /**
     * When non-null, executeBatch returns an empty result instead of running the prepared batch.
     */
    private StatementHandler statementHandler;

	public TempTableBulkInsert(AbstractDbAccess service, LogWriter logger, int batchSize)
	{
		super(service, logger, batchSize);
	}
	@Override
	public ProcessingOptions transfer(ResultSetWrapper rset, TableRef2 table, ColumnInfo2[] columns, Integer[] map, TransferOptions options) throws Exception
	{
		TableRef2 created = null;
		PreparedStatement pst = null;
		ProcessingOptions result = null;

		// The suffix comes from options.defaultValue with a fixed fallback, so target "orders"
		// gives "orders_vendor_temporary_table" in the same catalog and schema.
		String tempName = options.defaultValue;
		if (StringUtils.isNullOrEmpty(tempName))
		{
			tempName = "vendor_temporary_table";
		}

		created = new TableRef2(table.getCatalog(), table.getSchema(), table.getName() + "_" + tempName);
		try
		{
			if (logger != null)
				logger.log(5,  "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Begin to transfer rows into the table {0}.", new String[]{table.getQuoted('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");

			// Holding the service's monitor keeps create, fill, move and drop from interleaving
			// with other work synchronized on the same service. This matters because the temporary
			// name is fixed for a given target.
			synchronized (service)
			{
				// create temporary table
				created = this.createTempTable(created, columns, true, options.startRow);

				// create statement for transfer
				pst = this.prepareStatement2(created, columns, map, options);
				// The clone means the negative-timeout clamp to 0 applies only to the row
				// transfer; prepareTargetTable still receives the original options.
				TransferOptions opts = options.clone();
				if (opts.timeoutSeconds < 0)
					opts.timeoutSeconds = 0;

				//BULK SUPPORT
				statementHandler = service.getStatementHandler();

				// With a handler from the service, the temporary table and column list are handed
				// to it.
				if(statementHandler != null)
				{
					statementHandler.setTableSource(created);
					statementHandler.setParameters(columns);

					if (logger != null)
						logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Use the BulkCopy mode to insert data to temporary table {0}", new String[]{this.statementHandler.toJsonQuery(), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
				}

				// Unmarking in finally ensures the mark is removed even when the row transfer
				// throws.
				try {
					// mark temp table
					service.markTempTable(created);

					// transfer rows
					result = this.transferRows(pst, rset, columns, map, opts);
				} finally {
					// unmark temp table
					service.unmarkTempTable(created);
				}

				// A null result is logged as 0 rows.
				if (logger != null)
					logger.log(5, "[ |Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "{0} row(s) is inserted into the temporary table {1}", new String[]{ result == null ? "0" : result.rowCount + "", created.getQuoted('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");

				// prepare target table
				this.prepareTargetTable(created, table, rset.getColumnInfos(), options);

				// The count logged for the target is the temporary table's row count, because the
				// rows were moved as a whole.
				if (logger != null)
					logger.log(5, "[ |Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "{0} row(s) is inserted into the table {1}.", new String[]{ result == null ? "0" : result.rowCount + "", table.getQuoted('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");

				// drop the temporary table
				if (created != null)
				{
					// A failure to drop is only logged at level 2 and does not change the returned
					// result.
					try {
						TempTableHelper.dropTable(service, created);
						if (logger != null)
							logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "The temporary table {0} is deleted.", new String[]{created.getQuoted('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
					} catch (Exception e) {
						if (logger != null)
							logger.log(2, "[ |Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "Unable to delete the temporary table: {0}. Error: {1}", new String[]{created.getQuoted('[', ']'), StringUtils.describe(e), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
					}
				}
			}
		} catch (Exception e) {
			// The error is logged and rethrown; the finally below only closes the statement.
			if (logger != null)
				logger.log(5, "[ |Q-Id]\t[SQL |Bulk  ] [Insert Temporary Table Mode] ", "Unable to transfer rows. " + StringUtils.describe(e), "SQL ", "Bulk  ");
			throw e;
		} finally {
			if (pst != null)
				pst.close();
		}

		// Callers always get a non-null result, which is empty when no transfer result was
		// produced.
		if (result == null)
			result = new ProcessingOptions();
		return result;
	}

	@Override
	protected String buildInsertSql(TableRef2 table, ColumnInfo2[] columns, Integer[] map, TransferOptions options) throws Exception
	{
		ColumnList<ColumnRef> list = new ColumnList<ColumnRef>();
		// Each position i with map[i] != -1 binds column columns[map[i]] to placeholder "@p(i+1)".
		// Numbering follows i, so map {0, -1, 2} yields @p1 and @p3, and map must have at least
		// columns.length entries.
		for (int i = 0; i < columns.length; i ++)
		{
			if (map[i] != -1)
			{
				ColumnRef col = new ColumnRef(columns[map[i]].getName(), new LiteralValue("@p" + (i + 1)));
				list.add(col);
			}
		}

		QueryBuilder query = new QueryBuilder(null);
		query.setTable(table);
		query.setColumns(list);

		return service.generateSql(query);
	}

	@Override
	protected ProcessingOptions executeBatch(PreparedStatement pst) throws Exception
	{
		// Without a handler, the base class runs the batch. With one, an empty result is returned
		// and pst is not executed.
		if (statementHandler == null)
        {
			return super.executeBatch(pst);
        }

        try
        {
            return new ProcessingOptions();
        } catch (Throwable ex) {
            throw ex;
        }
	}

	/**
	 * An existing table of the same name is dropped first, and a failed drop (for example when
	 * none exists) is only logged. options.startRow is passed to createTable as holdSize.
	 */
	private TableRef2 createTempTable(TableRef2 table, ColumnInfo2[] columns, boolean removeIfExist, int holdSize) throws Exception
	{
		if (removeIfExist == true)
		{
			try {
				TempTableHelper.dropTable(service, table);
				if (logger != null)
					logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "The temporary table {0} was dropped.", new String[]{table.getQuoted('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
			} catch (Exception e) {
				if (logger != null)
					logger.log(2, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Unable to drop the temporary table {0}.", new String[]{table.getQuoted('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
			}
		}

		// create the table if not exist
		handler.createTable(table, columns, holdSize);
		if (logger != null)
			logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "The temporary table {0} was created.", new String[]{table.getQuoted('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
		return table;
	}

	/**
	 * Either copies the temporary table's rows into the target or renames the temporary table to
	 * the target, after an optional drop, truncate or column alter. It commits or rolls back
	 * explicitly when options.autoCommit is set.
	 */
	private void prepareTargetTable(TableRef2 source, TableRef2 dest, ColumnInfo2[] columns, TransferOptions options) throws Exception
	{
		ColumnInfo2[] destColumns = null;
		boolean tableExist = true;

		boolean suspended = false;
		// Auto-commit is resumed later only if this call reports that it suspended it.
		if (options.autoCommit)
			suspended = suspendAutoCommit();
		try {
			try {
				// A metadata failure or an empty column list counts as a missing table, which
				// leads to the rename branch.
				destColumns = service.getColumns(dest.getCatalog(), dest.getSchema(), dest.getName());
			} catch (Exception e) {
				destColumns = null;
			}

			tableExist = (destColumns != null && destColumns.length > 0);

			if (tableExist)
			{
				// With primary flag 1 and tertiary flag 1 the target is dropped and then replaced
				// by rename. With primary flag 2 and secondary flag 1 it is truncated and then
				// filled by copy.
				if (options.hasPrimaryFlag(1) && options.hasTertiaryFlag(1))
				{
					// drop original table
					TempTableHelper.dropTable(service, dest);
					tableExist = false;
					if (logger != null)
						logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Drop table {0}", new String[]{dest.getQuoted('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
				}
				else if (options.hasPrimaryFlag(2) && options.hasSecondaryFlag(1))
				{
					// truncate original table
					TempTableHelper.truncateTable(service, dest);
					if (logger != null)
						logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Truncate table {0}", new String[]{dest.getQuoted('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
				}
			}

			if (tableExist)
			{
				// Columns are altered only under primary flag 1, using the source result set's
				// column infos passed in by transfer.
				if (options.hasPrimaryFlag(1))
				{
					handler.alterColumns(dest, columns, destColumns, options);
				}

				if (logger != null)
					logger.log(5, "[ |Q-Id]\t[{1}|{2}] [Insert Temporary Table Mode] ", "Ensure the schema for the table {0}", new String[]{dest.getQuoted('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");

				// copy records
				TempTableHelper.copyTable(service, source, dest);
				if (logger != null)
					logger.log(5, "[ |Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "Copy table rows from table {0} to {1}", new String[]{source.getQuoted('[', ']'), dest.getQuoted('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
			} else {
				// rename temporary table name to destination table name
				TempTableHelper.renameTable(service, source, dest);
				if (logger != null)
					logger.log(5, "[ |Q-Id]\t[{2}|{3}] [Insert Temporary Table Mode] ", "Rename table {0} to {1}", new String[]{source.getQuoted('[', ']'), dest.getQuoted('[', ']'), "SQL ", "Bulk  "}, "SQL ", "Bulk  ");
			}

			// The commit covers the drop, truncate, alter, copy or rename done above.
			if (options.autoCommit)
				service.commit();
		} catch (Exception e) {
			// The rollback runs before rethrowing, and the finally still resumes auto-commit.
			if (options.autoCommit)
				service.rollback();
			throw e;
		} finally {
			if (options.autoCommit && suspended)
				resumeAutoCommit();
		}
	}
}
