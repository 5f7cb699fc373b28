package DortaVio;

/**
 * A checksum computed over the bytes passing through a stream.
 */
interface RunningChecksum {

	void update(byte[] data, int offset, int length);

	int getValue();

	void reset();
}
