package DortaVio;

/**
 * The LZMA coder state (0 to 11): what the last packets were (literals,
 * matches, repeated matches), which selects the probabilities to use.
 */
final class RangeCoder {

	static final int STATES = 12;
	private static final int LIT_STATES = 7;

	private int state = 0;

	void reset() {
		state = 0;
	}

	int get() {
		return state;
	}

	void set(RangeCoder other) {
		state = other.state;
	}

	void updateLiteral() {
		if (state <= 3) {
			state = 0;
		}
		else if (state <= 9) {
			state -= 3;
		}
		else {
			state -= 6;
		}
	}

	void updateMatch() {
		state = state < LIT_STATES ? 7 : 10;
	}

	void updateLongRep() {
		state = state < LIT_STATES ? 8 : 11;
	}

	void updateShortRep() {
		state = state < LIT_STATES ? 9 : 11;
	}

	/** True when the last packet was a literal. */
	boolean isLiteral() {
		return state < LIT_STATES;
	}
}
