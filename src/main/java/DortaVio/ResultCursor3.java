/*
 * Declares a positioned cursor with a count, relative moves, a next check and open and closed
 * states.
 */
package DortaVio;

public interface ResultCursor3 {

	boolean hasValueAt(int index) throws Exception;

	int getCount() throws Exception;

	void advanceBy(int val) throws Exception;

	int getPosition() throws Exception;

	boolean hasNext() throws Exception;

	boolean isOpen() throws Exception;

	boolean isClosed();

}
