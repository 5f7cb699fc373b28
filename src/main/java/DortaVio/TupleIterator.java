package DortaVio;

import java.util.List;

/**
 * A stage of a query pipeline that produces rows page by page: a table
 * source, a join with the next stage, or the grouping and filtering over
 * them.
 */
public interface TupleIterator {

	/** Sets the offset and limits of the rows the stage produces. */
	void setLimits(int offset, int pageLimit, int limit, int pageSize);

	/** Produces the rows joined to the given outer rows (null at the top). */
	List<CellRow> fetchPage(List<CellRow> rows) throws Exception;

	/** Produces the rows still pending at the end (outer join remainders, groups). */
	List<CellRow> drainAll() throws Exception;

	/** Completes a row with the values of the inner stages. */
	CellRow completeRow(CellRow values) throws Exception;

	/** The rows of the current page. */
	List<CellRow> getRows();

	TupleIterator asIterator();

	/** The number of rows of the current page. */
	int size();

	/** Opens the stage and the stages after it. */
	void open(PushdownContext context, int rhsWidth, ColumnInfo2[] outer) throws Exception;

	/** A filter in the source's syntax built from the buffered rows, or null. */
	String describeFilter() throws Exception;

	/** True when the join of the stage is of one of the given types. */
	boolean isJoinTypeIn(List<JoinType> joinTypes) throws Exception;

	/** Sets the next stage. */
	void setChild(ProcessingContext stage);

	/** Moves to the next page. */
	boolean advance(boolean forward) throws Exception;

	/** True when the stage can stream rows without buffering. */
	boolean canStream();

	/** True when the stage produces at most one row per outer row. */
	boolean isSingleRow();

	/** True when more rows may come. */
	boolean hasMoreRows(boolean checkTail) throws Exception;

	void close(boolean closeAll) throws Exception;

	int getColumnCount();

	/** The columns of the rows the stage produces. */
	ColumnInfo2[] getColumnArray();

	void setWarningListener(WarningListener listener);
}
