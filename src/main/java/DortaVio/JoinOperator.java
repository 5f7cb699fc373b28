package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

// ---------------------------------------------------------------------
// JoinOperator<T>
// Join processing stage. It reads the rows of one table source and joins them with the rows
// passed from the outer stage (INNER, LEFT/RIGHT OUTER, FULL and LEFT ANTI joins).
// Subclasses supply the cursor operations.
// ---------------------------------------------------------------------
public abstract class JoinOperator<T> implements TupleIterator, ProcessingContext {

	// ---------------------------------------------------------------------
	// PagingStats
	// ---------------------------------------------------------------------
	private class PagingStats {

		private static final int INITIAL_SIZE = 2;
		private long[] times;
		private float[] rowTime;
		private float[] rowTimeDelta;
		private float rowTimeAccel;
		private int pagesPerBlock;
		private int minPagesDelta;
		private int rowsCount;
		private int delta;
		private int cycle;
		private int instanceId;

		private float getRowTime() {
			return rowTime[1];
		}

		private float getRowTimeDelta() {
			return rowTimeDelta[1];
		}

		private float getRowTimeAccel() {
			return rowTimeAccel;
		}

		private int getDelta() {
			return delta;
		}

		public PagingStats() {
			times = new long[INITIAL_SIZE];
			rowTime = new float[INITIAL_SIZE];
			rowTimeDelta = new float[INITIAL_SIZE];
			minPagesDelta = INITIAL_SIZE;
			rowsCount = 0;
			delta = 0;
			instanceId = ++instanceCounter;
		}

		//
		// Starts a new fetch cycle for a block of pages
		//
		public void startCycle(int pagesCount) {
			times[1] = System.nanoTime();
			cycle++;
			pagesPerBlock = pagesCount;
		}

		//
		// Stores the number of pages of the block fetched
		//
		public void setPagesPerBlock(int nextPagesCount) {
			pagesPerBlock = nextPagesCount;
		}

		//
		// Calculate row processing time within block
		//
		public void measure() {
			times[0] = times[1];
			times[1] = System.nanoTime();

			rowTime[0] = rowTime[1];
			rowTime[1] = (float) (times[1] - times[0]) / (rowsCount == 0 ? 1000000 : rowsCount);

			rowTimeDelta[0] = rowTimeDelta[1];
			rowTimeDelta[1] = (rowTime[1] - rowTime[0]) / (delta == 0 ? 1000000 : delta);

			rowTimeAccel = (rowTimeDelta[1] - rowTimeDelta[0]) * (delta >= 0 ? 1 : -1);
		}

		//
		// Saves the number of rows fetched and the change against the previous block
		//
		public void updateRows(int rowsCfetched) {
			delta = rowsCfetched - rowsCount;
			rowsCount = rowsCfetched;
		}

		//
		// Do paging analysis and decide whether to reduce or to extend read page size
		//
		public int nextPagesPerBlock() {
			int rst = pagesPerBlock;

			float timeDelta = getRowTimeDelta();
			float rawTimeDeg = getRowTimeAccel();

			if (rawTimeDeg < 0 || (rawTimeDeg > 0 && timeDelta < 0)) {
				rst += 2 * minPagesDelta;														// Increase pages block by two steps
			}
			else if (rawTimeDeg > 0 && timeDelta > 0 && rst > minPagesDelta) {
				rst -= minPagesDelta;															// Decrease pages block by one step
			}

			if (TraceLog.isEnabled()) {
				int mb = 1048576;
				Runtime runtime = Runtime.getRuntime();
				long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory()) / mb;
				long freeMemMB = runtime.freeMemory() / mb;
				String logEvent = String.format("[table:%d; cycle:%d; used:%d Mb; free:%d Mb] time_per_row=%f, treated_rows=%d, new_pages_per_block=%d",
					instanceId, cycle,
					usedMemInMB, freeMemMB,
					getRowTime(), rowsCount, rst);
				TraceLog.log("Joining:" + logEvent);
			}

			return rst;
		}
	}

	// -----------------------------------------------------------------------------------------------------
	// Fields
	// -----------------------------------------------------------------------------------------------------
	private static Object marker = new Object();

	private int rowSeq = 0;
	private int ordinal = 0;
	private T cursor = null;
	private TableRef2 source = null;
	private JoinType joinType;

	private Condition matchFilter;
	private HashMap<Integer, Object> matchedLeft;
	private HashMap<Integer, Object> matchedRight;
	private UnmatchedRows unmatchedLeft;
	private int fetchSize = 100;
	private int limit;
	private boolean sorted;
	private boolean limitPushed;
	private boolean forward;
	private boolean needsRefresh = false;
	private boolean exhausted = false;
	private boolean streaming;
	private ScanBuffer buffer;

	private ColumnInfo2[] columns;
	private ColumnInfo2[] outerColumns;

	private List<Condition> leftOps;
	private Condition rightFilter;
	private List<Condition> rightOps = new ArrayList<Condition>();
	private Condition groupOp;
	private List<Condition> leftTempOps = new ArrayList<Condition>();

	private int boundary = -1;
	private int leftWidth;
	private int rightWidth;

	private List<CellRow> rows = new ArrayList<CellRow>();

	private ProcessingContext child;
	private ResultMap pending;
	private GroupMap<GroupKey, CellRow> groupMap;
	private ColumnInfo2[] columnsCache;
	private RowBuffer pendingIter;

	private boolean hasChild = false;
	private boolean needsEmptyRow = false;

	private int remaining = Integer.MAX_VALUE;
	private int offsetLimit = -1;
	private int offset = -1;
	private OperationContext progress;
	private PagingStats pagingStats;
	private PushdownContext context;

	//
	// Static counter of JoinOperator instances for logging
	//
	private static int instanceCounter = 0;


	// ---------------------------------------------------------------------
	//                      JoinOperator<T>: Constructor
	// ---------------------------------------------------------------------

	protected JoinOperator(TableRef2 src, JoinType jt, OperationContext ctx) {
		this.sorted = false;
		this.source = src;
		this.joinType = jt;
		if (isOuterJoin())
			this.pagingStats = new PagingStats();
		this.progress = ctx;
	}

	// ---------------------------------------------------------------------
	//                   JoinOperator<T>: Limit methods
	// ---------------------------------------------------------------------

	private boolean isLimitReached() {
		return (remaining == 0);
	}

	private void decrementLimit(boolean filtered, boolean grouped) {
		if ((pending != null && filtered) || (groupMap != null && grouped))
			return;
		if (remaining > 0)
			remaining--;
	}

	private List<CellRow> collectPendingRows() {
		if (!limitPushed)
			return null;
		if (pending.getGroups().size() != offsetLimit)
			return null;

		List<CellRow> rst = new ArrayList<CellRow>();
		int n = 0;
		for (GroupRow grp : pending.values()) {
			n++;
			grp.setIndex(n);
			rst.add(grp);
		}

		pending.clear();
		remaining = 0;

		return rst;
	}

	private boolean isFull() {
		return (getRows().size() >= (sorted ? Integer.MAX_VALUE : limit));
	}

	// ---------------------------------------------------------------------
	//                   JoinOperator<T>: Rows retriever
	// ---------------------------------------------------------------------

	private List<CellRow> joinRows(CellRow row, CellRow matches) throws Exception {

		Assertions.check(joinType == JoinType.NONE || row != null);

		List<CellRow> result;
		if (joinType == JoinType.NONE) {
			if (matches == null)
				return null;
			result = new ArrayList<CellRow>();
			result.add(matches);
			return result;
		}

		result = new ArrayList<CellRow>();

		for (; matches != null; matches = fetchNextRow()) {
			progress.tick();
			CellRow joined = combineRows(row, matches);
			boolean pushToOutput = (matchFilter == null || matchFilter.evaluate(joined).equals(MatchResult.ROW_ONE));
			if (pushToOutput) {
				result.add(joined);
				recordMatch(row, matches);
			}
		}

		if (result.size() == 0)
			recordUnmatched(row);

		if (joinType == JoinType.LEFT_ANTI)
			result.clear();

		return result;
	}

	private CellRow combineRows(CellRow row, CellRow matches) throws Exception {

		CellRow joined;

		if (matches == null) {
			joined = row.copy();
			for (int i = 0; i < leftWidth; i++)
				joined.addItem(RowValues.ROW_NONE);

		} else if (row == null) {
			joined = matches.copy();
			for (int i = 0; i < rightWidth; i++)
				joined.removeItem(RowValues.ROW_NONE);

		} else {
			joined = row.copy();
			joined.appendAll(matches);
		}

		return joined;
	}

	private void prepareRow(CellRow row) throws Exception {

		try {
			if (pendingIter != null) {
				pendingIter.rewind(row);

			} else {
				if (hasMorePages()) {
					pushJoinFilter();
					openCursor(false);
				}
				rewindCursor(cursor);
				rowSeq = 0;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	//
	// Reads the next row from the prefetched buffer or from the cursor
	//
	private CellRow fetchNextRow() throws Exception {

		try {
			if (pendingIter != null) {
				return pendingIter.next();
			} else {
				streaming = false;
				return advanceCursor(cursor, new NodeList(++rowSeq));
			}
		} catch (Exception e) {
			throw e;
		}
	}

	// ---------------------------------------------------------------------
	//                  JoinOperator<T>: Paging methods
	// ---------------------------------------------------------------------

	private boolean isPageable() {
		return (cursor instanceof ResultCursor3 && ((ResultCursor3) cursor).isClosed());
	}

	//
	// Tells whether the cursor has to be reopened before the next pass over it
	//
	private boolean hasMorePages() throws Exception {

		if (streaming)
			return false;

		if (!isPageable())
			return true;

		return !((ResultCursor3) cursor).isOpen();
	}

	private int pageSize() throws Exception {

		if (isPageable()) {
			int backendCount = ((ResultCursor3) cursor).getCount();
			if (backendCount > 0)
				return backendCount;
		}

		return 1;
	}

	//
	// Sets the page count on a pageable cursor
	//
	private void applyPageSize(int count) throws Exception {

		if (isPageable())
			((ResultCursor3) cursor).advanceBy(count);
	}

	private int rowsBeforeCursor() throws Exception {
		try {
			if (!isPageable())
				return -1;
			return countRowsIn(cursor);
		} catch (Exception e) {
			throw e;
		}
	}

	private int rowsRemaining() throws Exception {
		try {
			if (!isPageable())
				return -1;
			return countRowsAfter(cursor);
		} catch (Exception e) {
			throw e;
		}
	}

	//
	// Fetch and join rows for the passed row, restarting the scan when requested
	//
	private List<CellRow> fetchRows(CellRow row, boolean recursive) throws Exception {

		// Restart the scan for a new outer row
		if (recursive)
			prepareRow(row);

		List<CellRow> rst = joinRows(row, fetchNextRow());

		// Nothing to pass down the chain
		if (rst == null || rst.size() == 0)
			return rst;

		List<CellRow> result = new ArrayList<CellRow>();
		result.addAll((child == null) ? rst : child.fetchPage(rst));
		return result;
	}

	private List<CellRow> filterRows(List<CellRow> rows, boolean recursive) throws Exception {

		if (leftOps.size() == 0)
			return rows;

		List<CellRow> result = new ArrayList<CellRow>();

		for (CellRow row : rows) {
			// Check for limit reached for the generated rows
			if (isLimitReached())
				break;
			boolean allPassed = true;
			BooleanOption opt = null;
			for (int i = leftOps.size() - 1; i >= boundary; i--) {
				if (!allPassed)
					break;
				Condition op = leftOps.get(i);
				if (op.isJoinCondition())
					continue;
				JsonKey res = op.evaluate(row);
				if (op.isAggregate() || op.isOrderBy()) {
					opt = (BooleanOption) res;
					op.bindResults(pending);

				} else {
					Assertions.check(MatchResult.class.isAssignableFrom(res.getClass()));
					allPassed = (recursive || res.equals(MatchResult.ROW_ONE));
				}
			}

			if (!allPassed)
				continue;

			NodeList existing = null;					// Row receiving the computed values
			List<Object[]> creationOpts = null;			// Groups created for the row with their options
			if (pending != null) {
				if (opt == null) {
					ScopedNodeList m = new ScopedNodeList(row.getTotal(), true, opt);
					pending.addGroup(opt, m);
					existing = m;
				} else {
					for (BooleanOption cnd = opt.nextOption(true); cnd != null; cnd = opt.nextOption(false)) {
						if (creationOpts == null)
							creationOpts = new ArrayList<Object[]>();
						ScopedNodeList m = new ScopedNodeList(row.getTotal(), true, cnd);
						pending.addGroup(cnd, m);		// Create new group for the row
						creationOpts.add(new Object[] {cnd, m});
						existing = m;
					}
				}
				if (existing == null)
					continue;
			} else {
				// Create new nodes list and insert it into the output
				NodeList list = new NodeList(row.getTotal());
				list.setIndex(++ordinal);
				existing = list;
				result.add(existing);
			}

			if (opt != null && creationOpts != null) {
				for (Object[] creatrionVector : creationOpts) {
					BooleanOption cnd = (BooleanOption) creatrionVector[0];
					GroupRow grp = (GroupRow) creatrionVector[1];
					propagateRow(row, grp, cnd, recursive);							// Evaluating left then temporary then right operators for each group
				}
			} else
				propagateRow(row, existing, opt, recursive);

			decrementLimit(true, true);

			List<CellRow> list = collectPendingRows();
			if (list != null) {
				return list;
			}
		}

		return result;
	}

	private void propagateRow(CellRow source, CellRow dest, BooleanOption opt, boolean recursive) throws Exception {
		applyOperators(source, dest, leftOps, boundary, 0, pending, opt, recursive);
		applyOperators(source, dest, leftTempOps, leftTempOps.size(), boundary, pending, opt, recursive);
		applyOperators(source, dest, rightOps, rightOps.size(), boundary + leftTempOps.size(), pending, opt, recursive);
	}

	private void applyOperators(CellRow matchedRow, CellRow row, List<Condition> source, int limit, int start, ResultMap res, BooleanOption opt, boolean recursive) throws Exception {
		for (int i = 0; i < limit; i++) {
			Condition op = source.get(i);
			// Notify source value collectors with the group of the row
			if (op.isSource())
				((NodeSource) op).collect(res.getGroup(opt), start + i, recursive);
			// Add the operator value to the processed row
			row.addItem(op.evaluate(matchedRow));
		}
	}

	// ---------------------------------------------------------------------
	//                  JoinOperator<T>: Interface implementer
	// ---------------------------------------------------------------------

	@Override
	public void setLimits(int offset, int pageLimit, int limit, int pageSize) {
		this.offsetLimit = offset;
		this.offset = pageLimit;
		this.limit = limit;
		this.fetchSize = pageSize;
		Assertions.check(this.limit >= 10);
		if (child != null)
			child.setLimits(-1, -1, limit, pageSize);
	}

	// ---------------------------------------------------------------------
	//                      JoinOperator<T>: fetchPage()
	// ---------------------------------------------------------------------

	@Override
	public List<CellRow> fetchPage(List<CellRow> rows) throws Exception {

		getRows().clear();

		if (forward) {
			ordinal = 0;
		}

		// Exit in case the query limit reached - rows array will be of zero length anyway
		if (isLimitReached()) {
			return getRows();
		}

		if (joinType == JoinType.NONE) {
			// Initiate joining from the left side
			boolean recursive = forward;
			if (hasChild && !exhausted)
				recursive = hasMoreRows(forward);

			outer:
			while (true) {
				exhausted = false;
				while (true) {
					for (List<CellRow> rowSets = fetchRows(null, recursive); rowSets != null; rowSets = fetchRows(null, false)) {
						progress.tick();

						getRows().addAll(filterRows(rowSets, false));
						if (isLimitReached() || !isOuterJoin() && isFull()) {
							exhausted = true;
							break;
						}
					}

					recursive = !exhausted;
					// Keep reading while the inner stages still have rows
					if (hasChild && !isFull() && !isLimitReached() && hasMoreRows(false))
						continue;

					// Add the rows left unmatched by the outer joins
					if (getRows().size() == 0)
						getRows().addAll(filterRows(drainAll(), false));

					if (drainPending(!exhausted)) {
						emitGroups();
						break outer;
					}

					break;
				}
			}

		} else {
			for (CellRow row : rows) {
				List<CellRow> rowSets = fetchRows(row, true);
				getRows().addAll(rowSets);
			}
		}

		return getRows();
	}

	// ---------------------------------------------------------------------
	//                   JoinOperator<T>: Remaining rows
	// ---------------------------------------------------------------------

	@Override
	public List<CellRow> drainAll() throws Exception {
		List<CellRow> rows1 = new ArrayList<CellRow>();

		rows1.addAll(drainLeft());
		rows1.addAll(drainRight());

		if (child != null) {
			List<CellRow> rows2 = new ArrayList<CellRow>();
			if (rows1.size() > 0) {
				boolean recursive = (isOuterJoin() && child.hasMoreRows(true));
				do
					rows2.addAll(child.fetchPage(rows1));
				while (recursive && child.hasMoreRows(false));
			}
			rows2.addAll(child.drainAll());
			rows1 = rows2;
		}

		return rows1;
	}

	@Override
	public CellRow completeRow(CellRow values) throws Exception {
		for (int i = 0; i < leftWidth; i++) {
			// Fill the columns of this source with NULL values
			values.addItem(new ColumnValue(null));
		}

		return (child == null ? values : child.completeRow(values));
	}

	// ---------------------------------------------------------------------
	//                   JoinOperator<T>: Operators init
	// ---------------------------------------------------------------------

	private void prepareOperators() throws Exception {

		int srcMin = 0;
		int grpMin = 0;
		int grpSingles = 0;
		int grpDups = 0;
		Condition bestCond = null;

		// Init conditions classifying them
		for (Condition cnd : leftOps) {
			cnd.bindContext(context);
			if (cnd.isSource()) {
				srcMin++;
				needsRefresh = needsRefresh || ((NodeSource) cnd).requiresRefresh();
			}
			if (cnd.isAggregate()) {
				grpMin++;
				if (cnd.isBlocking())
					grpSingles++;
				else
					bestCond = cnd;
			}
			if (cnd.isOrderBy()) {
				grpDups++;
			}
		}

		// Init temp conditions
		int offset = boundary;
		if (groupOp != null) {
			groupMap = new LinkedGroupMap<>();
			for (Condition cnd : leftTempOps)
				cnd.setPosition(offset++);
			groupOp.bindContext(context);
		}

		// Init right conditions
		if (rightFilter != null) {
			for (Condition cnd : rightOps) {
				cnd.setPosition(offset++);
				if (cnd.isSource())
					srcMin++;
			}
			rightFilter.bindContext(context);
		}

		boolean needPending = (srcMin > 0 || grpMin > 0 || grpDups > 0 || (srcMin == 0 && grpMin == 0 && rightFilter != null));

		if (needPending) {

			if (offsetLimit >= 0 && grpMin > 0 && srcMin == 0 && grpDups == 0 && splitFirst(bestCond) && rightFilter == null)
				limitPushed = (this.child == null || child.isSingleRow());

			this.sorted = (grpSingles == 0);
			if (!this.sorted && grpDups > 0)
				throw new Exception("ORDER BY cannot be used in this expression.");
			pending = new ResultMap0();
		}

		needsEmptyRow = ((srcMin > 0 && grpMin == 0) || (srcMin == 0 && grpMin == 0 && rightFilter != null));
	}

	private void initJoinState() {

		// Initialize processed rows registrars
		if (joinType == JoinType.RIGHT || joinType == JoinType.FULL)
			matchedRight = new HashMap<Integer, Object>();
		if (joinType == JoinType.LEFT || joinType == JoinType.FULL || joinType == JoinType.LEFT_ANTI) {
			unmatchedLeft = new UnmatchedRows();
			matchedLeft = new HashMap<Integer, Object>();
		}
	}

	// ---------------------------------------------------------------------
	//                  JoinOperator<T>: Rows processors
	// ---------------------------------------------------------------------

	private void emitRow(CellRow row, int count, boolean pending) {
		count++;
		row.setIndex(count);
		getRows().add(row);
		decrementLimit(false, pending);
	}

	//
	// Emits the collected groups into the result.
	//
	// Parameter force requests the result even for groups already emitted,
	// e.g. for returning the value of COUNT(*) after the loop over the left source finished
	//
	private boolean drainPending(boolean force) throws Exception {
		if (pending == null || pending.isEmpty()) {
			if (!needsEmptyRow)
				return true;
			CellRow empty = completeRow(new NodeList(0));
			List<CellRow> rows = new ArrayList<CellRow>();
			rows.add(empty);
			filterRows(rows, true);
		}

		needsEmptyRow = false;

		getRows().clear();
		List optimized = new ArrayList();
		int i = 0;

		boolean completed;
		try {
			if (needsRefresh || rightFilter != null || groupOp != null) {
				for (GroupRow row : pending.values()) {
					if (row.isEmitted() && !force)
						continue;
					if (isLimitReached()) {
						force = true;									// Result capacity is exhausted
						break;
					}
					optimized.add(row.getKey());

					for (int j = 0; j < boundary; j++) {
						// Let source operators evaluate the group
						Condition op = leftOps.get(j);
						if (op.isSource())
							op.evaluateGroup(row);
					}

					if (rightFilter == null) {
						emitRow(row, ++i, true);
					} else {
						if (rightFilter.evaluateGroup(row).equals(MatchResult.ROW_ONE)) {
							int offset = rightOps.size();
							for (int j = row.size() - 1; j >= 0 && offset > 0; j--) {
								offset--;
								row.remove(j);
							}
							emitRow(row, ++i, true);
						}
					}
				}
				completed = force || getRows().size() > 0;
			} else {
				// No operators to evaluate - groups are emitted as they are
				for (GroupRow row : pending.values()) {
					if (row.isEmitted() && !force)
						continue;
					if (isLimitReached()) {
						force = true;									// Result capacity is exhausted
						break;
					}
					optimized.add(row.getKey());
					emitRow(row, ++i, true);
				}
				completed = force || getRows().size() > 0;
			}
		} finally {
			pending.finish(force ? null : optimized);
		}

		return completed;
	}

	//
	// Groups the result rows by the group operator value and emits them again,
	// dropping the temporary columns.
	//
	private void emitGroups() throws Exception {

		if (groupOp == null)
			return;

		try {
			for (CellRow row : getRows()) {
				CriteriaGroup key = (CriteriaGroup) groupOp.evaluateGroup(row);
				int offset = leftTempOps.size();
				for (int i = row.size() - 1; i >= 0 && offset > 0; i--) {
					offset--;
					row.remove(i);
				}
				groupMap.put(key, row);
			}

			// Reset output result and refill it with values computed above
			getRows().clear();

			int i = 0;
			for (CellRow rows : groupMap.values()) {
				if (isLimitReached())
					break;
				emitRow(rows, ++i, false);
			}
		} finally {
			groupMap.clear();
		}
	}

	// ---------------------------------------------------------------------
	//             JoinOperator<T>: Joined rows registrator
	// ---------------------------------------------------------------------

	private void recordMatch(CellRow matched, CellRow row) {
		if (matchedRight != null) {
			int version = row.getVersion();
			if (!matchedRight.containsKey(version))
				matchedRight.put(version, marker);
		}
		if (matchedLeft != null) {
			int version = matched.getVersion();
			if (!matchedLeft.containsKey(version))
				matchedLeft.put(version, marker);
			if (unmatchedLeft != null)
				unmatchedLeft.remove(Integer.valueOf(version));
		}
	}

	private void recordUnmatched(CellRow row) {
		if (unmatchedLeft == null)
			return;
		int version = row.getVersion();
		if (matchedLeft.containsKey(version))
			return;
		unmatchedLeft.register(version, row);
	}

	// ---------------------------------------------------------------------
	//             JoinOperator<T>: Remaining rows drainers
	//
	// Unmatched left rows are kept in memory, unmatched right rows are found by
	// another pass over the right source.
	// ---------------------------------------------------------------------

	//
	// Loops over the right join source to return its rows not matched by any left row
	// Used for outer joins
	//
	private List<CellRow> drainRight() throws Exception {
		List<CellRow> result = new ArrayList<CellRow>();

		// Collect right side unmatched rows for the right and full outer joins
		if (matchedRight == null)
			return result;

		RowBuffer iter = pendingIter;
		pendingIter = null;

		try {
			prepareRow(null);

			// Read the right side page by page
			if (iter != null) {
				applyPageSize(1);
				rowsBeforeCursor();
			}

			do {
				for (CellRow matches = fetchNextRow(); matches != null; matches = fetchNextRow()) {
					// Skip if the row was matched already with left one in rows scan procedure
					if (matchedRight.containsKey(matches.getVersion()))
						continue;
					// Combine the row with NULL values for the left side
					CellRow mixed = combineRows(null, matches);
					result.add(mixed);
				}
			}
			// Fetch the next page while there are more rows
			while (iter != null && rowsRemaining() > 0);

		} finally {
			pendingIter = iter;
		}

		matchedRight = null;		// Right side rows list is fully enumerated, no need to track its ids in the map

		return result;
	}

	private List<CellRow> drainLeft() throws Exception {
		List<CellRow> rst = new ArrayList<CellRow>();

		// Collect left side unmatched rows for the left and full outer joins
		if (unmatchedLeft == null)
			return rst;

		for (CellRow row : unmatchedLeft.rows()) {
			// Combine row with nulls for unmatched left rows
			CellRow mixed = combineRows(row, null);
			rst.add(mixed);
		}

		unmatchedLeft = null;	// Left side unmatched rows list is enumerated when used
		matchedLeft = null;		// No need to track left rows any more

		return rst;
	}

	// ---------------------------------------------------------------------
	//                      JoinOperator<T>: Joined rows iterator
	// ---------------------------------------------------------------------

	// -------------------------------------
	// Result rows getter
	// -------------------------------------
	@Override
	public List<CellRow> getRows() {
		return rows;
	}

	// -------------------------------------
	// Other methods
	// -------------------------------------
	@Override
	public TupleIterator asIterator() {
		return this;
	}

	@Override
	public int size() {
		return rows.size();
	}

	// ---------------------------------------------------------------------
	//                    JoinOperator<T>: DB/SQL related methods
	// ---------------------------------------------------------------------

	//
	// Opens the cursor over this source and then opens the inner stages of the join.
	//
	@Override
	public void open(PushdownContext context, int rhsWidth, ColumnInfo2[] outer) throws Exception {
		Assertions.check(rhsWidth >= 0);
		this.context = context;

		this.outerColumns = outer;
		// rightWidth is the number of columns coming from the outer stages
		rightWidth = rhsWidth;

		context.setLimits(offsetLimit, offset);

		openCursor(true);

		Assertions.check(cursor != null);
		columns = buildColumns();
		leftWidth = columns.length;

		resolveColumns();

		if (child != null) {
			int rows = (outerColumns == null ? 0 : outerColumns.length);
			int columnCount = columns.length;
			ColumnInfo2[] localColumns = new ColumnInfo2[rows + columnCount];

			for (int i = 0; i < rows; i++) {
				localColumns[i] = outerColumns[i];
			}

			for (int i = 0; i < columnCount; i++) {
				localColumns[rows + i] = columns[i];
			}
			child.open(context, rightWidth + leftWidth, localColumns);
		}

		if (joinType == JoinType.NONE) {
			// Get filters and NodeSources
			leftOps = context.getFilters();
			applyFilterHints();
			boundary = context.getOutputCount();
			rightFilter = splitFirst2(context.getRightFilters(), rightOps);
			groupOp = splitFirst2(context.getGroupFilters(), leftTempOps);
			linkSubqueries(leftOps);
			prepareOperators();
			hasChild = child != null && child.canStream();
		} else {
			initJoinState();
			buffer = context.createBuffer(source, rightWidth);
		}

		bindMatchFilter();
	}

	private boolean splitFirst(Condition cnd) throws Exception {
		if (cnd == null || !cnd.isAggregate())
			return false;
		HashSet<StatusFlags> creation = new HashSet<StatusFlags>();
		for (StatusFlags ref : cnd.getChildren())
			creation.add(ref);
		for (int i = 0; i < boundary; i++) {
			if (Refs.find(leftOps.get(i), creation) != null)
				return false;
		}
		return true;
	}

	private void openCursor(boolean withContext) throws Exception {
		if (cursor != null)
			close(false);
		int mode = context.getSettings().getMode();
		if (!OpFlags.isSupported(mode))
			mode = (isJoin() ? 16 : 0);
		boolean pass = (withContext && canUseJoinFilter());
		if (pass)
			mode = 2;
		T rst = openCursorFor(context, source, outerColumns, mode);
		streaming = (rst != null && !pass);
		cursor = rst;
	}

	//
	// Returns the filter built from the buffered rows of this stage, if any
	//
	@Override
	public String describeFilter() throws Exception {
		return (matchFilter != null && pendingIter != null ? pendingIter.describe(context.getSettings().getGroup().getCount()) : null);
	}

	@Override
	public boolean isJoinTypeIn(List<JoinType> joinTypes) throws Exception {
		if (joinTypes != null)
			for (JoinType type : joinTypes)
				if (this.joinType == type)
					return true;
		return false;
	}

	private boolean canUseJoinFilter() throws Exception {
		if (this.joinType != JoinType.NONE)
			return false;
		if (this.child == null)
			return false;
		JoinHints hints = context.getSettings().getGroup();
		return hints.isUsable() && child.isJoinTypeIn(hints.getDepth());
	}

	private void pushJoinFilter() throws Exception {
		String filter = (canUseJoinFilter() ? child.describeFilter() : null);
		if (filter == null)
			return;
		if (DebugLog.traceEnabled)
			DebugLog.traceLog("[*] Built detailed joining filter: " + filter);
		context.applyFilter(source, filter);
	}

	//
	// Finds the join condition that refers to this source and binds it to the context
	//
	private void bindMatchFilter() throws Exception {
		List<Condition> filters = context.getFilters();
		for (Condition cnd : filters) {
			if (cnd.isJoinCondition() && ValueComparator.compare(cnd.getSourceName(), source.getName()) == 0) {
				matchFilter = cnd;
				cnd.bindContext(context);
				break;
			}
		}
	}

	//
	// Returns the first operator of the source list and copies the rest to the destination list
	//
	private Condition splitFirst2(List<Condition> source, List<Condition> dest) {

		dest.clear();
		if (source.size() > 0) {
			for (int i = 1; i < source.size(); i++)
				dest.add(source.get(i));
			return source.get(0);
		}

		return null;
	}

	private boolean isJoin() {
		return (joinType != JoinType.NONE);
	}

	private ColumnInfo2[] buildColumns() throws Exception {
		return createColumns(cursor, context);
	}

	private void resolveColumns() throws Exception {
		registerColumns(source, context, columns);
	}

	private void applyFilterHints() throws Exception {

		LookupSource rightKeys = context.getLookupSource();
		if (rightKeys == null || !rightKeys.isActive())
			return;

		List<Condition> operators = leftOps;
		resolveLookups(rightKeys, operators);
	}

	//
	// Binds this source to the topmost descriptor node of each filter
	//
	private void linkSubqueries(List<Condition> filters) {
		for (Condition op : filters) {
			Condition child;
			while ((child = op.getParent()) != null)
				op = child;
			if (op instanceof DescriptorNode)
				((DescriptorNode) op).setTable(this.source);
		}
	}

	// ---------------------------------------------------------------------
	//                      JoinOperator<T>: Links
	// ---------------------------------------------------------------------

	@Override
	public void setChild(ProcessingContext stage) {
		this.child = stage;
	}

	// ---------------------------------------------------------------------
	//                   JoinOperator<T>: Navigation methods
	// ---------------------------------------------------------------------

	@Override
	public boolean advance(boolean forward) throws Exception {
		this.forward = forward;
		int offset = 0;
		if (forward) {
			this.remaining = Integer.MAX_VALUE;
			if (this.offsetLimit >= 0) {
				this.remaining = this.offsetLimit;
				if (this.offset > 0) {
					this.remaining += this.offset;
				}
			}
			if (this.offset > 0) {
				offset = this.offset;
			}
		}

		List<CellRow> fetched;
		try {
			fetched = fetchPage(null);
		} catch (CryptoException err) {
			return false;
		}
		// Skip the offset rows, fetching further pages when needed
		while (offset > 0 && fetched != null && fetched.size() > 0) {
			for (; offset > 0 && fetched.size() > 0; offset--) {
				fetched.remove(0);
			}
			if (fetched.size() > 0) {
				return true;
			} else {
				advance(false);
			}
		}

		return (fetched != null && fetched.size() > 0);
	}

	@Override
	public boolean canStream() {
		return (isOuterJoin() && (child == null || child.canStream()));
	}

	@Override
	public boolean isSingleRow() {
		return (joinType == JoinType.INNER && (child == null || child.isSingleRow()));
	}

	//
	// Checks whether this stage or the inner stages may still produce rows,
	// refilling the row buffer of outer joins when needed
	//
	@Override
	public boolean hasMoreRows(boolean checkTail) throws Exception {
		boolean pending = false;
		if (child != null) {
			pending = child.hasMoreRows(checkTail);
			if (!pending) {
				if (checkTail)
					return false;
				return (isOuterJoin() && fillBuffer(false) && child.hasMoreRows(true));
			}
			if (!checkTail)
				return true;
		}

		if (!isOuterJoin())
			return pending;

		return (fillBuffer(checkTail) || checkTail);
	}

	private boolean isOuterJoin() {
		return (joinType != JoinType.NONE);
	}

	//
	// Refills the row buffer of this source, used for outer joins only
	//
	private boolean fillBuffer(boolean tail) throws Exception {

		RowBuffer output = pendingIter;
		if (output == null)
			output = new RowBuffer(buffer, columns, outerColumns);
		else
			output.clear();
		pendingIter = null;

		int rowsCount = -1;

		int pageSize = pageSize();
		boolean collectRows = isPageable();
		if (tail) {
			prepareRow(null);
			rowsCount = rowsBeforeCursor();
		} else {
			pagingStats.measure();
			pageSize = pagingStats.nextPagesPerBlock();
			applyPageSize(pageSize);
			rowsCount = rowsRemaining();
		}

		int pageCount = pageSize;
		pagingStats.startCycle(pageCount);

		int fetchUnit = pageSize;
		while (fetchUnit > 0 && (!collectRows || rowsCount > 0)) {
			int numRows = (collectRows ? rowsCount : fetchSize);
			output.setLimit(output.getRowCount() + numRows);

			int rowIter = output.getRowCount();
			while (output.append(fetchNextRow())) {

			}

			int rowAdded = output.getRowCount() - rowIter;
			if (rowAdded < numRows)
				break;

			fetchUnit--;

			if (fetchUnit > 0) {
				rowsCount = rowsRemaining();
			} else {
				// In tail mode keep reading while the buffer is not filled up to the fetch size
				if (tail && output.getRowCount() < fetchSize) {
					fetchUnit = pageSize;
					pageCount += pageSize;
					rowsCount = rowsRemaining();
				}
			}
		}

		pagingStats.setPagesPerBlock(pageCount);
		applyPageSize(1);

		int rst = output.getRowCount();
		pendingIter = output;

		pagingStats.updateRows(rst);

		return (rst > 0);
	}

	// ---------------------------------------------------------------------
	//                   JoinOperator<T>: Interface implementation
	// ---------------------------------------------------------------------

	@Override
	public void close(boolean closeAll) throws Exception {
		closeCursor(cursor);
		cursor = null;
		if (closeAll && child != null)
			child.close(closeAll);
	}

	@Override
	public int getColumnCount() {
		return getColumnArray().length;
	}

	@Override
	public ColumnInfo2[] getColumnArray() {
		if (columnsCache != null)
			return columnsCache;
		List<ColumnInfo2> cols = new ArrayList<ColumnInfo2>();
		int offset = 0;
		int extraIdx;
		ColumnInfo2 info;
		for (int i = 0; i < boundary; i++) {
			Condition op = leftOps.get(i);
			extraIdx = 0;
			for (Condition spec : op.getColumnOps()) {
				info = spec.describeColumn(offset, extraIdx);
				Assertions.check(info != null);
				cols.add(info);
				extraIdx++;
				offset++;
			}
		}
		columnsCache = cols.toArray(new ColumnInfo2[offset]);
		return columnsCache;
	}

	@Override
	public void setWarningListener(WarningListener listener) {
		bindParameters(cursor, listener);
		if (child != null)
			child.setWarningListener(listener);
	}

	// ---------------------------------------------------------------------
	//             JoinOperator<T>: Context tables registering
	// ---------------------------------------------------------------------

	protected void registerColumns(TableRef2 source, PushdownContext context, ColumnInfo2[] columns) throws Exception {
		boolean unaliasd = (source.getOwner() != null);
		boolean aliased = (source.getAlias() != null);
		Hashtable columnsHsh = new Hashtable();
		for (ColumnInfo2 column : columns) {
			String k = (unaliasd ? column.getFullName() : aliased ? column.getName() + "::" + column.getLabel() : column.getName());
			List list = new ArrayList();
			list.add(column);
			columnsHsh.put(k.toLowerCase(), list);
		}
		context.registerTable(unaliasd, aliased, Refs.tableKey(source), columnsHsh, columns, rightWidth);
	}

	// ------------------------------------------
	// Filter resolving operation descriptors
	// ------------------------------------------

	protected void resolveLookups(LookupSource rightKeys, List<Condition> leftOps) throws Exception {
		for (Condition filter : leftOps) {
			resolveLookup(rightKeys, filter);
		}
	}

	private void resolveLookup(LookupSource rightKeys, Condition filter) throws Exception {
		if (filter.getChildren() != null) {
			for (StatusFlags child : filter.getChildren())
				resolveLookup(rightKeys, child);
			return;
		}
		Range range = rightKeys.lookup(filter);
		if (range != null)
			filter.getParent().replaceChild((StatusFlags) filter, new DescriptorNode(new ColumnSpec(range), filter.getParent(), filter.getDisplayName()));
	}

	// ---------------------------------------------------------------------
	//                  JoinOperator<T>: Abstract declarations
	// ---------------------------------------------------------------------

	protected abstract ColumnInfo2[] createColumns(T node, PushdownContext context) throws Exception;

	protected abstract void closeCursor(T node) throws Exception;

	protected abstract T openCursorFor(PushdownContext context, TableRef2 source, ColumnInfo2[] outerColumns, int mode) throws Exception;

	protected abstract void rewindCursor(T cursor) throws Exception;

	protected abstract CellRow advanceCursor(T cursor, CellRow row) throws Exception;

	protected abstract int countRowsIn(T cursor) throws Exception;

	protected abstract int countRowsAfter(T cursor) throws Exception;

	protected abstract void bindParameters(T node, WarningListener listener);
}
