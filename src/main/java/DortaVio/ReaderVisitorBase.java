package DortaVio;

/**
 * Visits the results of a reader one after the other; the default processing of a result reads all its
 * rows and counts them.
 */
abstract class ReaderVisitorBase {
	private int rowCount = 0;

	/** Visits every result of a reader. */
	public void visitAll(DataReader reader) throws Exception {
		do {
			visit(reader);
		} while (reader.nextResult());
	}

	/** Visits the current result of a reader. */
	protected abstract void visit(DataReader reader) throws Exception;

	/** Reads all the rows of the current result. */
	protected void processReader(DataReader reader) throws Exception {
		while (reader.next()) {
			rowCount++;
		}
	}

	/** The number of rows read. */
	public int getRowCount() {
		return rowCount;
	}
}
