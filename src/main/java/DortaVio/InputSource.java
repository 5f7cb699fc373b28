package DortaVio;

import java.io.InputStream;

/**
 * Where a coder or compressor reads its input.
 */
interface InputSource {

	InputStream getInputStream();
}
