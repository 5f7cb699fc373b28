/*
 * Drives a paged cursor one row at a time and keeps the last error instead of throwing it from
 * fetchOne. prepareResult builds an input row, stamps paging fields and opens the cursor. execute
 * fetches the next row into a one-element result list. fetchOne runs the executor created by
 * initExecutor and returns its single row or null. A stored FatalTestException makes the next
 * execute reopen the cursor with the previous paging token.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatementExecutor implements ExecutableQuery
{
	public HashMap sharedKeys;
	public String previousRowsNext = "";
	public String rowsNext = "";
    public int rowCount = 0;
    public PagedCursor resultSet = null;
	public QueryContext2 command = null;
	public boolean prefetched = false;
	public Connection2 connection = null;
	public int queryId = -1;
	public String queryKey = "";
	public ResultSource paginator = null;

	private SqlException error = null;
	private QueryExecutor2 executor = null;
	private ArrayList<ResultRow> results = new ArrayList<ResultRow>(1);

    public ResultRow fetchOne() {
        try {
            executor.execute();
            List list = executor.getResults();
            // Exactly one row returns that row. Zero rows, several rows or a null list fall
            // through to the error check and then return null.
            if (list != null && list.size() == 1) {
                return (ResultRow)list.get(0);
            }
            // The stored error thrown here lands in the catch below, which stores it again and
            // returns null, so callers must check getError.
            if (error != null) throw error;
            return null;
        } catch(SqlException e) {
            error = e;
            return null;
        } catch(Exception e) {
            // Non-SQL failures are wrapped with code 500 and the exception's message.
            error = new SqlException("500", StringUtils.getMessage(e));
            return null;
        }
    }

	
	public SqlException getError() {
		return error;
	}

	public void initExecutor() {
        // Must run before fetchOne. The executor is given the current connection and this object.
        executor = new QueryExecutor2(connection, this);
    }
	
	@Override
	public List<ResultRow> getResults() throws Exception {
		return results;
	}

	@Override
	public void execute() throws Exception {
		// Recovery path: clear the error, restore the token used for the last open, and reopen the
		// cursor before fetching.
		if (error instanceof FatalTestException) {
			error = null;
			rowsNext = previousRowsNext;
			prepareResult();
		}

		// Any other stored error is rethrown on every call until it is cleared.
		if (error != null) {
			throw error;
		}

		try {
			results.clear();
			// Each call replaces the list's contents with the single row just fetched.
			results.add(resultSet.fetchRow());
		} catch (SqlException e) {
			this.error = e;
			throw e;
		}
	}

	public void prepareResult() throws SqlException {
		ResultRow row = command.createRow();
		StringUtils.applyInputs(command.getInputRow(), row, false);
		// When prefetched is true nothing is opened, and resultSet keeps whatever it already held.
		if (!prefetched) {
			// For example, connection id 7, key orders and query 3 give 7-orders-3.
			row.set("connectionid", connection.getId() + "-" + queryKey + "-" + queryId);
			row.set("rows@next", rowsNext);
			paginator.setField(row, queryId);
			// Saving the token lets execute reopen the same page after a FatalTestException.
			// rowsNext is then cleared.
			previousRowsNext = rowsNext;
			rowsNext = "";
			// The shared key map is attached only if the command has none yet.
			if (command.getAttribute("sharedkeyindex") == null) {
				command.setAttribute("sharedkeyindex", sharedKeys);
			}
			resultSet = command.openResultSet(paginator.getRowSource(), row);
			// The buffer holds twice the paginator's row count, and rows come one per batch, with
			// max rows set to -1.
			resultSet.setBufferSize(paginator.getRowCount() * 2);
			resultSet.setMaxRows(-1);
			resultSet.setBatchSize(1);
			resultSet.poll(0);
		}
	}
}
