/*
 * SqlException built from a message alone, with the first base argument left empty.
 */
package DortaVio;

public class MessageException2 extends SqlException {

	public MessageException2(String message) {
		super("", message);
	}

}
