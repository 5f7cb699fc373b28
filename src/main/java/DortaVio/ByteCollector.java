package DortaVio;

import java.io.ByteArrayOutputStream;

/**
 * Collects byte arrays into one.
 */
class ByteCollector {

	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void add(byte[] data) {
		bytes.write(data, 0, data.length);
	}

	public byte[] getBytes() {
		return bytes.toByteArray();
	}

	public void clear() {
		bytes.reset();
	}
}
