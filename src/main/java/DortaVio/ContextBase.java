package DortaVio;

/**
 * What expressions and functions read while a query is planned and
 * evaluated: the session, the dialect, the statement and table metadata,
 * and the resolution of columns and functions.
 */
public interface ContextBase extends StatementContext {

	/** The session the query runs in. */
	DbConnection getSession();

	/** The dialect of the query. */
	SqlDialect getDialect();

	/** The statement being evaluated. */
	ValueReader getStatement();

	/** The metadata of the tables of the statement. */
	ValueReader getTableMeta();

	/** The metadata of a column of the statement, or null. */
	ColumnInfo2 resolveColumn(Column column) throws Exception;

	/** The function a function call stands for, or null. */
	FunctionDef resolveExpression(ColumnSpec2 expression) throws Exception;

	/** True while aggregates are evaluated. */
	boolean isAggregating();

	/** True for the context of the outermost query. */
	/** True when the condition being planned belongs to the given clause: the WHERE clause unless a context says otherwise. */
	default boolean hasClause(ClauseType clause) {
		return clause == ClauseType.Where;
	}

	/**
	 * The support the data source gives a predicate: for an IN list, a {@link GroupSpec} telling
	 * whether and how the list can be sent. The engine's own contexts give none (Mode.None): the
	 * list is then sent as its SQL text.
	 */
	default Object resolve(Expression predicate) {
		return new GroupSpec(GroupSpec.Mode.None, -1);
	}

	default boolean isRoot() {
		return true;
	}
}
