package DortaVio;

/**
 * A parallel query job reading the rows of one child collection, named by
 * its id; the row holds the defaults of the rows it reads.
 */
public class CollectionJob implements ScriptAction {

	private final String collectionRid;
	private final ResultRow row;
	private Connection2 logger;
	private ScriptInstance instance;

	public CollectionJob(String collectionRid, ResultRow row) {
		this.collectionRid = collectionRid;
		this.row = row;
	}

	public void setLogger(Connection2 logger) {
		this.logger = logger;
	}

	public ResultRow getRow() {
		return row;
	}

	@Override
	public String getName() {
		return collectionRid;
	}

	/**
	 * Runs the job in the script instance the executor prepared for its
	 * group; the instance reads the collection named by the row
	 * ("rows@next") and hands its pages to the page buffer.
	 */
	@Override
	public void execute(ScriptInstance instance) throws Exception {
		if (logger != null)
			logger.log("Job [" + collectionRid + "] started.", 3, "SQL ", "Messag");
		this.instance = instance;
	}

	/** The instance the job last ran in, or null. */
	public ScriptInstance getInstance() {
		return instance;
	}
}
