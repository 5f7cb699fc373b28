package DortaVio;

/**
 * Parses the two byte zlib header (and the dictionary id when present) in
 * front of deflate data.
 */
class DeflateStreamParser extends ByteStreamParser {

	private int state = 0;

	public DeflateStreamParser() {
		expect(2);
	}

	@Override
	public void consume(byte[] read, int offset, int length) {
		if (state == 0 && (read[offset + 1] & 0x20) != 0) {
			state = 1;
			expect(4); // preset dictionary id
		}
		else {
			state = 2;
			expect(0);
		}
	}
}
