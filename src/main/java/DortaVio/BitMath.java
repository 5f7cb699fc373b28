package DortaVio;

/**
 * Integer logarithms for the LZMA coders.
 */
final class BitMath {

	private BitMath() {
	}

	/**
	 * The logarithm of value in half-octave steps, as LZMA codes distances (its distance slot):
	 * values below 4 are their own slot, else twice the base-2 logarithm plus the bit below
	 * the highest set bit. For example 2^n - 1 gives 2n - 1.
	 */
	static int log2(int value) {
		if (value >= 0 && value < 4) {
			return value;
		}
		int n = 31 - Integer.numberOfLeadingZeros(value);
		return (n << 1) | ((value >>> (n - 1)) & 1);
	}
}
