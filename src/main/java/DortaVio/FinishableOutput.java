package DortaVio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that can be told that no more data follows, without being closed.
 */
abstract class FinishableOutput extends OutputStream {

	/** Ends the data; by default there is nothing to write. */
	public void finish() throws IOException {
	}
}
