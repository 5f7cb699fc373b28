package DortaVio;

import java.io.IOException;

/**
 * A channel of bytes of a connection: what is read from it and written to it.
 */
public interface DataChannel {

	/** Reads up to len bytes; -1 at the end. */
	int read(byte[] buffer, int offset, int len) throws IOException;

	void write(byte[] buffer, int offset, int len) throws IOException;
}
