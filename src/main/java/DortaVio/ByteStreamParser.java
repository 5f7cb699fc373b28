package DortaVio;

/**
 * Parses the header of a stream piece by piece: a subclass asks for a number
 * of bytes with expect(n) and gets them in consume once they have all arrived;
 * expect(0) ends the header. The base class parses no header.
 */
class ByteStreamParser {

	private byte[] pending = new byte[0];
	private int have = 0;
	private int expected = 0;

	/** Asks for the next n bytes of the header; 0 ends the header. */
	protected void expect(int n) {
		expected = n;
		have = 0;
		if (pending.length < n) {
			pending = new byte[n];
		}
	}

	/** True when the header was parsed completely. */
	public boolean isComplete() {
		return expected == 0;
	}

	/**
	 * Parses header bytes.
	 *
	 * @return the offset in data where the header ended (the start of the payload),
	 *         or offset + length when more header bytes are needed
	 */
	public int parse(byte[] data, int offset, int length) {
		int end = offset + length;
		while (expected > 0 && offset < end) {
			int n = Math.min(expected - have, end - offset);
			System.arraycopy(data, offset, pending, have, n);
			have += n;
			offset += n;
			if (have == expected) {
				int len = expected;
				have = 0;
				consume(pending, 0, len);
			}
		}
		return offset;
	}

	/** Receives the bytes asked for with expect. */
	public void consume(byte[] read, int offset, int length) {
		expect(0);
	}
}
