package DortaVio;

/**
 * A statement ready to run for a connection: handlers go over it in turn
 * (planning, then opening the cursor).
 *
 * @param <C> the kind of connection
 */
public interface ExecutableStatement<C> {

	/** A handler of one phase of the running of a statement. */
	interface Handler<C> {
		void handle(ExecutableStatement<C> statement) throws Exception;
	}

	/** Passes the statement to a handler. */
	void process(Handler<C> handler) throws Exception;

	/** The query of the statement. */
	Clause getClause();

	/** The connection the statement runs for. */
	C getConnection();

	/** The context the statement executes in. */
	StatementContext getContext();
}
