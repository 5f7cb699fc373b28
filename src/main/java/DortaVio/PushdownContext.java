package DortaVio;

import java.util.List;

/**
 * What the planner hands to the stages of a query when it opens them: the
 * filters split by stage, the parameters and queries pushed to each table,
 * the paging settings and the evaluation context.
 */
public interface PushdownContext {

	/** The statement parameters. */
	ParameterList getStatementParameters();

	/** The context the conditions evaluate in. */
	EvalContext getEvalContext();

	/** The session the query runs in. */
	DbConnection getSession();

	/** The paging settings. */
	PageConfig getSettings();

	/** Sets the row limit and offset of the stage being opened. */
	void setLimits(int limit, int offset);

	/** The filters evaluated on the rows of the stage. */
	List<Condition> getFilters();

	/** The number of filters that produce output columns. */
	int getOutputCount();

	/** The filters evaluated after the right side of a join. */
	List<Condition> getRightFilters();

	/** The filters evaluated on groups. */
	List<Condition> getGroupFilters();

	/** A buffer for the rows of a table read more than once. */
	ScanBuffer createBuffer(TableRef2 table, int width) throws Exception;

	/** Adds a filter in the source's own syntax to the query of a table. */
	void applyFilter(TableRef2 table, String filter) throws Exception;

	/** The lookup of join keys, or null. */
	LookupSource getLookupSource();

	/** The queries pushed to the source for a table. */
	PushedQuery[] getPushedQueries(boolean semiJoin, TableRef2 table, DateRangeContext connection) throws Exception;

	/** True when the conditions already show that a table gives no rows. */
	boolean isEmptyResultExpected(TableRef2 table) throws Exception;

	/** The parameters of the query pushed for a table. */
	ParameterList getParameters(TableRef2 table) throws Exception;

	/** True when the query of a table is built by a proxy data source. */
	boolean isProxyBuild(TableRef2 table);

	/**
	 * Registers the columns a stage reads for a table, so that conditions
	 * find them by name.
	 *
	 * @param qualified true when the names are full names (catalog, schema, table).
	 * @param aliased true when the table has an alias.
	 * @param key the key of the table.
	 * @param columnsByName the columns by lower-case name (lists of ColumnInfo2).
	 * @param columns the columns in row order.
	 * @param offset the position of the first column in the joined row.
	 */
	void registerTable(boolean qualified, boolean aliased, String key, java.util.Hashtable columnsByName,
			ColumnInfo2[] columns, int offset) throws Exception;

	/** Takes in the query context of the statement and the filter it runs under. */
	void configure(QueryContext context, FilterSpec filter) throws Exception;

	/** Takes in the features the SELECT uses. */
	void setFeatures(Object features);
}
