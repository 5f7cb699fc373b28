package DortaVio;

import java.io.OutputStream;

/**
 * Where a writer or compressor sends its output.
 */
public interface OutputTarget {

	OutputStream getOutputStream();
}
