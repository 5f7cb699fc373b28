package DortaVio;

import java.io.IOException;

/**
 * Receiver of the bytes written by a compressor or an archiver, used to pass the
 * written data on to progress and data events.
 */
interface PropertyHolder {

	/**
	 * Receives bytes that were written.
	 *
	 * @param data the written bytes
	 * @param offset offset of the bytes in the array
	 * @param length number of bytes
	 */
	void write(byte[] data, int offset, int length) throws IOException;
}
