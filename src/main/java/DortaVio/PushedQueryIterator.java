/*
 * A join operator whose cursor over a table node is a ResultSetWrapper, opened by running pushed
 * queries or sub-queries through the planner and a query executor. openCursorFor chooses the path:
 * clauses of a queryable type go to openClause, and everything else goes to openTable. openTable
 * returns a metadata-only empty result, a union of sliced queries, or one prepared query. The
 * opened flag is shared by rewindCursor, countRowsAfter and advanceCursor: rows are handed out
 * only after one of the first two has set it, and advanceCursor clears it once the rows run out.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Join operator that pushes joins and sub-queries into the underlying data source
 * and iterates over the returned results.
 */
public class PushedQueryIterator extends JoinOperator<ResultSetWrapper> {
  /**
   * Default executor for pushed queries; left-semi joins in openTable use the planner's semi-join
   * executor instead.
   */
  private MetadataReader queryExecutor;
  private QueryPlanner planner;
  /**
   * Gate for advanceCursor; it is set by rewindCursor or a successful buffered countRowsAfter and
   * cleared at end of rows.
   */
  private boolean opened = false;
  private boolean isLeftSemi;

  PushedQueryIterator(MetadataReader qe, QueryPlanner qp, TableRef2 nd, JoinType j_type, OperationContext ctx) {
    super(nd, j_type, ctx);
    queryExecutor = qe;
    planner = qp;
    // Passed to getPushedQueries, and selects the semi-join executor for single pushed queries.
    isLeftSemi = (j_type == JoinType.LEFT_SEMI);
  }

  @Override
  protected ColumnInfo2[] createColumns(ResultSetWrapper it, PushdownContext pushdown) throws Exception {
    return it.getColumns();
  }

  @Override
  protected void closeCursor (ResultSetWrapper it) throws Exception {
    if (it != null) {
      it.close();
    }
  }

	/**
   * Opens the cursor for a node, either by pushing the query or by executing a sub-query.
   */
  @Override
  protected ResultSetWrapper openCursorFor(PushdownContext pushdown, TableRef2 node, ColumnInfo2[] leftCols, int status) throws Exception {
    // The trace message is built only when tracing is on; otherwise it stays an empty string.
    String opMsg = ExecutionModel.traceEnabled ? "Composing query to push into " + queryExecutor : "";
    ResultSetWrapper it = null;
    int pushJoin = 0;
    Clause qctx = null;
    // A joined node whose table name has the fixed prefix checked below is treated as a pushed
    // join and keeps qctx null, so it is opened as a table. Other joined nodes take the clause of
    // their first pushed query.
    if (node.getJoin() != null) {
      String tableName = node.getTableName();
      if (!StringUtils.isEmpty(tableName) && tableName.startsWith("mj1234567890")) {
        pushJoin = 1;
      } else {
        qctx = pushdown.getPushedQueries(isLeftSemi, node, planner.getConnection())[0].getClause();
      }
      if (ExecutionModel.traceEnabled) {
        opMsg = pushJoin != 0 ? "*** Pushing join ***" : "*** Executing nested join ***";
      }
    } else {
      // A node without a join uses its own query, which may be null; in that case it also falls
      // through to openTable.
      qctx = node.getQuery();
      if (qctx != null && ExecutionModel.traceEnabled) {
			opMsg = "*** Executing sub-query ***";
      }
    }

    // The failure is captured so that traceResult in the finally block sees either the exception
    // or the opened result. The exception is then rethrown unchanged.
    Exception failure = null;
    try {
		ExecutionModel.traceStart(opMsg);
        // Only QueryBuilder, SelectClause and UnionResult clauses are opened as clauses. Any other
        // clause type, or null, is opened as a table.
        if ((qctx != null) && (qctx instanceof QueryBuilder || qctx instanceof SelectClause || qctx instanceof UnionResult)) {
          // queryable context handled by specialized opener
          it = openClause(qctx, status, pushdown);
        } else {
          it = openTable(node, pushdown, status);
        }
      } catch (Exception throwable) {
        failure = throwable;
        throw throwable;
      } finally {
      ExecutionModel.traceResult(failure, it);
    }
    return it;
  }

  // opens the table/nested join simple select
  private ResultSetWrapper openTable(TableRef2 node, PushdownContext pushdown, int status) throws Exception {
    DateRangeContext con = planner.getConnection();
    // The queries are fetched before the empty-result check because the trace message in that
    // branch prints them.
    PushedQuery[] queries = pushdown.getPushedQueries(isLeftSemi, node, con);
    // check for empty resultset case before the rest
    if (pushdown.isEmptyResultExpected(node)) {
      // generate an empty result containing the table's metadata
      ColumnInfo2[] cols = con.listColumns(node.getCatalog(), node.getSchema(), node.getTableName());
      if (ExecutionModel.traceEnabled) {
        ExecutionModel.traceLog(queries.length > 1 
		? "!!! Sliced pushed query suppressed because the empty resultset is expected. Metadata request only !!!"
          : "!!! Pushed query suppressed because the empty resultset is expected. Metadata request only !!! -> \n\t" + queries[0].getClause());
      }
		return emptyResult(ResultWrapper.copyColumns(cols));
    }
    ParameterList parameters = pushdown.getParameters(node);
    boolean proxyBuild = pushdown.isProxyBuild(node);
    ResultSetWrapper it = null;
    // More than one pushed query means the table is sliced; each slice's clause goes into one
    // UnionResult that is opened as a single cursor.
    if (queries.length > 1) {
      // sliced: unite the slices
      UnionResult queryable = new UnionResult();
      if (ExecutionModel.traceEnabled)
        ExecutionModel.traceLog("*** Sliced! Composing united resultset with ");
      for (int i = 0; i < queries.length; i++) {
        PushedQuery pushed = queries[i];
        if (ExecutionModel.traceEnabled) {
          System.out.println("\t\tslice (" + i + ") >>> " + pushed.getSql());
	      }
        queryable.add(pushed.getClause());
      }
      it = openUnion(queryable, parameters, status, pushdown, proxyBuild);
    } else {
      if (ExecutionModel.traceEnabled) {
		// Status 2 is labelled as metadata-only in the trace output.
		ExecutionModel.traceLog ("*** Pushed query " + (status == 2 ? "(metadata only)" : "") + "*** -> \n\t" + queries[0].getClause());
      }
      // A single query is created and prepared. It is then run either by the planner itself, for a
      // proxy build, or by the chosen executor.
      QueryRequest query = planner.createRequest(pushdown.getSession(), queries[0]);
      // prepare foreign query 
      planner.prepare(query);
      if (proxyBuild) {
        it = planner.execute(query, parameters, status);
      } else {
        it = (isLeftSemi ? planner.getSemiJoinExecutor() : queryExecutor).executeQuery(query, parameters, status);
      }
    }
    return it;
  }

  private ResultSetWrapper emptyResult(ColumnInfo2[] cols) {
	  return new EmptyResultSet(cols);
  }

  // An empty result, only containing metadata and having no content
  private class EmptyResultSet implements ResultSetWrapper {

    private ColumnInfo2[] columns;

    /**
     * A null array gives zero columns. Columns whose IsPseudoColumn attribute equals "true",
     * ignoring case, are dropped, and the passed array is replaced only if something was removed.
     * For example, three columns with one pseudo column become two.
     */
    public EmptyResultSet(ColumnInfo2[] ca) {
      this.columns = ca;
      if (ca == null) {
        this.columns = new ColumnInfo2[0];
        return;
      }
      // filter pseudo columns
      List<ColumnInfo2> filtered = new ArrayList<ColumnInfo2>();
      for (ColumnInfo2 c : ca) {
        if (!StringUtils.equalsIgnoreCase(c.getAttribute("IsPseudoColumn"), "true")) filtered.add(c);
      }
      if (filtered.size() < this.columns.length) {
        this.columns = filtered.toArray(new ColumnInfo2[filtered.size()]);
      }
    }

    public boolean movePrevious() throws Exception { return false; }

    /**
     * Every navigation call reports no rows: next returns false, isAfterLast returns true and
     * getRowCount returns 0.
     */
    @Override
    public boolean next() throws Exception { return false; }

    @Override
    public boolean isAfterLast() throws Exception { return true; }

    @Override
    public boolean seekTo(int recordIndex) throws Exception { return false; }

    @Override
    public int getRowCount() throws Exception { return 0; }

    @Override
    public Object getObject(int columnIndex) throws Exception { return null; }

    @Override
    public Object getValue(int columnIndex, int dataType) throws Exception { return null; }

    @Override
    public void addListener(WarningListener listener) { }

	@Override
	public void close() throws Exception { }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {  return this.columns; }


	@Override
	public int getColumnCount() {  return this.columns.length; }

    public int getResultCode() throws Exception { return 0; }

	@Override
	public void attach(ConnectionAware objReference) {
    }
  }

  // open the union of the sliced queries
  private ResultSetWrapper openUnion(UnionResult queryable, ParameterList parameters, int status, PushdownContext pushdown, boolean proxyBuild) throws Exception {
    ResultSetWrapper it = null;
    // The slices share this operator's executor, planner and parameters. open is called before
    // returning, so callers receive a cursor that is already initialised.
    SlicedResultIterator slicer = new SlicedResultIterator(queryable.getParts(), queryExecutor, planner, parameters, status, pushdown, proxyBuild);
    it = slicer;

	// initialize
    slicer.open();
    return it;
  }

  /* Used when request is queryable:
   * opens the queryable construct, binding its parameters.
   */
  protected ResultSetWrapper openClause(Clause qctx, int status, PushdownContext pushdown) throws Exception {
    ResultSetWrapper it = null;
    // Takes the statement's parameters, whereas openTable uses the node's parameters.
    ParameterList parameters = pushdown.getStatementParameters();
    QueryRequest request = planner.createRequest(pushdown.getSession(), new PushedQuery(qctx));
    boolean scrollable = false;
	boolean isQ = qctx instanceof ScrollableResultNode;
    // A ScrollableResultNode that forbids scrolling bypasses executeScrollable and runs on the
    // executor. Clauses that are not ScrollableResultNode go through executeScrollable with
    // scrolling off.
    if (isQ) {
      ScrollableResultNode qb = (ScrollableResultNode) qctx;
      if (!qb.isScrollable()) {
		// scrolling is not allowed by the query
        return queryExecutor.executeQuery(request, parameters, status);
            }
      scrollable = true;
          }
   it = planner.executeScrollable(request, parameters, status, scrollable, pushdown.getSettings(), null);
   return it;
      }
      
  @Override
  protected void rewindCursor(ResultSetWrapper iterator) throws Exception {
        // Moving to noRowIndex puts the cursor before the first row, so the next moveNext lands on
        // row one. Setting opened lets advanceCursor hand rows out again.
        iterator.moveTo(ResultCursor2.noRowIndex);
        opened = true;
    }

    /**
     * Fetches the next row from the inner result and fills the row's values
     * into the given container.
     * 
	 * @return		<code>null</code> as long as there are no more rows available.
     * @throws Exception If database operation failed.
     */
  @Override
  protected CellRow advanceCursor(ResultSetWrapper iterator, CellRow ctx) throws Exception {
    // A null iterator, a cleared opened flag or an exhausted result all end the rows and clear
    // opened, so later calls keep returning null until the cursor is rewound.
    if (iterator == null || !opened || !iterator.moveNext()) {
      // end of rows
      opened = false;
      return null;
    } else {
      ColumnInfo2[] cols = iterator.getColumns();
      for (int col=0; col < cols.length; col++) {
        // Values are appended to ctx in column order, each tagged with its column's data type; ctx
        // is not cleared first.
        ctx.add(new ColumnValue(iterator.getValue(col), cols[col].getDataType()));
      }
	    return ctx;
    }
  }

  @Override
  protected int countRowsIn(ResultSetWrapper iterator) throws Exception {
	// Requires a ScrollableResult. If seek(-1) succeeds, the position reached is reported as the
	// count; otherwise -1.
	return (((ScrollableResult) iterator).seek(-1))?((ScrollableResult) iterator).getPosition():-1; 
    }

   @Override
   protected int countRowsAfter(ResultSetWrapper iterator) throws Exception {
	// Counts only buffered results. It also sets opened, so advanceCursor then reads on from
	// wherever the seek left the cursor.
	if (((ScrollableResult) iterator).isBuffered() && ((ScrollableResult) iterator).seek(-1)) {
      opened = true;
      return ((ScrollableResult) iterator).getPosition();
    }
    return -1;
    }

   /**
    * Binding here consists only of registering the warning listener on the result.
    */
   @Override
   protected void bindParameters(ResultSetWrapper iterator, WarningListener margs) { iterator.addListener(margs); }
}
