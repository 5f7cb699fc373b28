package DortaVio;

/**
 * A cursor of several results that gives its current result on its own, so that a statement can keep
 * the results it has not read yet.
 */
public interface ExtendedCursor extends ResultCursor {

	/** The result the cursor is on. */
	ResultSetWrapper getCurrentResult() throws Exception;
}
