/*
 * Range decoder that reads bits from an input stream. init loads five bytes into code and sets
 * range to all ones; it must run before any decode call. decodeBit uses adaptive 11-bit
 * probabilities, decodeDirectBits reads bits without a model, and the bit-tree helpers chain
 * decodeBit over a probability array. Each step shifts in one byte whenever the top byte of range
 * becomes zero.
 */
package DortaVio;

import java.io.IOException;
import java.io.InputStream;

public class RangeDecoder {

	int range;
	int code;
	InputStream input;

	public final void setInput(InputStream _input) {
		input = _input;
	}

	public final void release() {
		input = null;
	}

	public final void init() throws IOException {
		code = 0;
		range = -1;
		for (int i = 0; i < 5; i++)
			code = (code << 8) | input.read();
	}

	public final int decodeDirectBits(int _numTotalBits) throws IOException {
		int result = 0;
		for (int i = _numTotalBits; i != 0; i--) {
			range >>>= 1;
			// t is -1 when code >= range, which means bit 1 and code drops by range. It is 0
			// otherwise, which means bit 0 and code is unchanged.
			int t = ((code - range) >>> 31) - 1;
			code -= range & t;
			result = (result << 1) | (1 - (t + 1));
			if ((range & 0xFF000000) == 0) {
				code = (code << 8) | input.read();
				range <<= 8;
			}
		}
		return result;
	}

	public int decodeBit(short[] _probs, int _index) throws IOException {
		short _prob = _probs[_index];
		int bound = (range >>> 11) * _prob;
		// XOR with the sign bit turns Java's signed comparison into an unsigned one, because code
		// and bound use all 32 bits.
		if ((code ^ 0x80000000) < (bound ^ 0x80000000)) {
			range = bound;
			// After a 0 the probability moves 1/32 of the way toward 2048. For example, 1024
			// becomes 1024 + 32 = 1056.
			_probs[_index] = (short) (_prob + ((2048 - _prob) >>> 5));
			if ((range & 0xFF000000) == 0) {
				code = (code << 8) | input.read();
				range <<= 8;
			}
			return 0;
		} else {
			range -= bound;
			code -= bound;
			// After a 1 the probability drops by 1/32 of itself. For example, 1024 becomes 992.
			_probs[_index] = (short) (_prob - (_prob >>> 5));
			if ((range & 0xFF000000) == 0) {
				code = (code << 8) | input.read();
				range <<= 8;
			}
			return 1;
		}
	}

	public int decodeBitTree(short[] probs) throws IOException {
		int symbol = 1;
		do {
			symbol = (symbol << 1) | decodeBit(probs, symbol);
		} while (symbol < probs.length);
		// With an array of length 8, symbol goes 1, then 2–3, then 4–7, then 8–15, so three bits
		// are read and 8 is subtracted to give 0–7.
		return symbol - probs.length;
	}

	public int decodeReverseBitTree(short[] probs) throws IOException {
		int symbol = 1;
		int i = 0;
		int result = 0;
		do {
			int bit = decodeBit(probs, symbol);
			symbol = (symbol << 1) | bit;
			// The first decoded bit lands in bit 0 of result, so bits fill from the lowest
			// position up.
			result |= bit << i++;
		} while (symbol < probs.length);
		return result;
	}

	public void normalize() throws IOException {
		if ((range & 0xFF000000) == 0) {
			code = (code << 8) | input.read();
			range <<= 8;
		}
	}

	public boolean isFinished() {
		return code == 0;
	}

	public static void initProbs(short[] probs) {
		for (int i = 0; i < probs.length; i++)
			probs[i] = 1024;
	}
}
