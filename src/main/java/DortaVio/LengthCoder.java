package DortaVio;

/**
 * Probabilities of the LZMA match length coder: two choice bits, low and
 * middle trees of 8 symbols per position state, and a high tree of 256.
 */
abstract class LengthCoder {

	static final int LOW_SYMBOLS = 8;
	static final int MID_SYMBOLS = 8;
	static final int HIGH_SYMBOLS = 256;

	final short[] choice = new short[2];
	final short[][] lowCoders = new short[16][LOW_SYMBOLS];
	final short[][] midCoders = new short[16][MID_SYMBOLS];
	final short[] highCoder = new short[HIGH_SYMBOLS];

	void reset() {
		ArrayUtils.clear(choice);
		for (int i = 0; i < lowCoders.length; i++) {
			ArrayUtils.clear(lowCoders[i]);
		}
		for (int i = 0; i < midCoders.length; i++) {
			ArrayUtils.clear(midCoders[i]);
		}
		ArrayUtils.clear(highCoder);
	}
}
