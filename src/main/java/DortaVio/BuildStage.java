package DortaVio;

/**
 * A stage of building a result: it is prepared, then passes on the reader of the stage before it
 * (changed or as it is), or builds its own result when it is the first stage.
 */
abstract class BuildStage {
	/** The session the result is built for. */
	protected Connection2 session;

	public void setSession(Connection2 session) {
		this.session = session;
	}

	protected abstract void prepare() throws Exception;

	/** The reader of this stage made from the reader of the stage before. */
	protected abstract DataReader process(DataReader source) throws Exception;

	/** The result of this stage when no stage comes before it. */
	protected abstract DataReader buildResult() throws Exception;

	/** Runs the stage on the reader of the stage before it (null for the first stage). */
	public DataReader run(DataReader source) throws Exception {
		prepare();
		return source == null ? buildResult() : process(source);
	}
}
