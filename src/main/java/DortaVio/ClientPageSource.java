package DortaVio;

/**
 * A page reader that reads its rows through a cursor of the service ({@link PageIterator#isCursorBased()}).
 */
public interface ClientPageSource extends PageIterator {

	/** The cursor of the rows. */
	BatchCursor getCursor() throws Exception;
}
