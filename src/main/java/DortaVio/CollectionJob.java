package DortaVio;

/**
 * A parallel query job reading the rows of one child collection, named by
 * its id; the row holds the defaults of the rows it reads.
 */
public class CollectionJob implements ScriptAction {

	private final String collectionRid;
	private final ResultRow row;
	private Connection2 logger;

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

	/** Runs the script of the instance for the collection. */
	@Override
	public void execute(ScriptInstance instance) throws Exception {
		if (logger != null)
			logger.log("Job [" + collectionRid + "] started.", 3, "SQL ", "Messag");
		if (instance != null)
			instance.run(row);
	}
}
