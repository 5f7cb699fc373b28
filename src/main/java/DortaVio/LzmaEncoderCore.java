package DortaVio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An LZMA encoder with the probability model of {@link LzmaDecoder}: each position is coded as
 * a literal or as a match (the longest found in hash chains of 3-byte hashes over a sliding
 * window, taken greedily), with a range encoder. Repeated-distance matches are not used,
 * which the format allows. Data is added with {@link #fill}, coded with {@link #encodeSymbol},
 * and the range encoder is flushed with {@link #flushRange}.
 */
final class LzmaEncoderCore {

	static final int MATCH_LEN_MAX = 273;

	private static final int HASH_BITS = 16;
	private static final int MAX_CHAIN = 48;
	private static final int NICE_LEN = 128;
	private static final int WINDOW_CAP = 1 << 22;
	private static final int BLOCK = 1 << 20;

	final int lc;
	final int lp;
	final int pb;
	final int dictSize;

	// probabilities, in the layout of LzmaDecoderState
	private final short[][] isMatch = new short[12][16];
	private final short[] isRep = new short[12];
	private final short[][] literal;
	private final short[][] posSlot = new short[4][64];
	private final short[][] posSpecial = {
		new short[2], new short[2], new short[4], new short[4],
		new short[8], new short[8], new short[16], new short[16],
		new short[32], new short[32],
	};
	private final short[] align = new short[16];
	private final short[] lenChoice = new short[2];
	private final short[][] lenLow = new short[16][8];
	private final short[][] lenMid = new short[16][8];
	private final short[] lenHigh = new short[256];
	private final RangeCoder state = new RangeCoder();
	private int rep0;

	// sliding window and hash chains (indexes into buf, -1 for none)
	private final int window;
	private final int keepBack;
	private final byte[] buf;
	private final int[] head = new int[1 << HASH_BITS];
	private final int[] prev;
	private int pos;
	private int end;
	private long offset;

	// range encoder
	private OutputStream out;
	private long low;
	private int range;
	private int cache;
	private long cacheSize;

	LzmaEncoderCore(int lc, int lp, int pb, int dictSize) {
		this.lc = lc;
		this.lp = lp;
		this.pb = pb;
		this.dictSize = dictSize;
		this.literal = new short[1 << (lc + lp)][0x300];
		this.window = Math.min(dictSize, WINDOW_CAP);
		this.keepBack = Math.max(window, 1 << 16);
		this.buf = new byte[keepBack + BLOCK];
		this.prev = new int[buf.length];
		Arrays.fill(head, -1);
		resetState();
		resetRange();
	}

	/** Resets the probabilities, the coder state and the last distance (the dictionary stays). */
	void resetState() {
		for (short[] p : isMatch) {
			Arrays.fill(p, (short) 1024);
		}
		Arrays.fill(isRep, (short) 1024);
		for (short[] p : literal) {
			Arrays.fill(p, (short) 1024);
		}
		for (short[] p : posSlot) {
			Arrays.fill(p, (short) 1024);
		}
		for (short[] p : posSpecial) {
			Arrays.fill(p, (short) 1024);
		}
		Arrays.fill(align, (short) 1024);
		Arrays.fill(lenChoice, (short) 1024);
		for (short[] p : lenLow) {
			Arrays.fill(p, (short) 1024);
		}
		for (short[] p : lenMid) {
			Arrays.fill(p, (short) 1024);
		}
		Arrays.fill(lenHigh, (short) 1024);
		state.reset();
		rep0 = 0;
	}

	/** Where the range encoder writes. */
	void setOutput(OutputStream out) {
		this.out = out;
	}

	/** Starts a new range coded stream. */
	void resetRange() {
		low = 0;
		range = -1;
		cache = 0;
		cacheSize = 1;
	}

	/** Writes out the rest of the range coded stream. */
	void flushRange() throws IOException {
		for (int i = 0; i < 5; i++) {
			shiftLow();
		}
	}

	/** Number of bytes added and not coded yet. */
	int available() {
		return end - pos;
	}

	/** Copies the count bytes coded last into dest. */
	void copyBack(int count, byte[] dest, int destOffset) {
		System.arraycopy(buf, pos - count, dest, destOffset, count);
	}

	/** Adds data to code; returns how many bytes were taken (all when enough was coded before). */
	int fill(byte[] data, int off, int len) {
		if (end == buf.length) {
			shift();
		}
		int n = Math.min(len, buf.length - end);
		System.arraycopy(data, off, buf, end, n);
		end += n;
		return n;
	}

	/** Drops the bytes that are further back than needed, making room at the end. */
	private void shift() {
		int delta = pos - keepBack;
		if (delta <= 0) {
			return;
		}
		System.arraycopy(buf, delta, buf, 0, end - delta);
		System.arraycopy(prev, delta, prev, 0, end - delta);
		for (int i = 0; i < head.length; i++) {
			head[i] = head[i] >= delta ? head[i] - delta : -1;
		}
		for (int i = 0; i < end - delta; i++) {
			prev[i] = prev[i] >= delta ? prev[i] - delta : -1;
		}
		end -= delta;
		pos -= delta;
		offset += delta;
	}

	/**
	 * Codes the next literal or match; returns the number of bytes coded, 0 when there is
	 * nothing to code (or, unless finishing, too little ahead to look for the longest match).
	 */
	int encodeSymbol(boolean finishing) throws IOException {
		int avail = end - pos;
		if (avail == 0 || (!finishing && avail < MATCH_LEN_MAX)) {
			return 0;
		}
		int posState = (int) (offset + pos) & ((1 << pb) - 1);
		int maxLen = Math.min(avail, MATCH_LEN_MAX);
		int bestLen = 0;
		int bestDist = 0;
		if (avail >= 3) {
			int h = hash(pos);
			int cand = head[h];
			int chain = MAX_CHAIN;
			while (cand >= 0 && chain-- > 0) {
				int dist = pos - cand - 1;
				if (dist >= window) {
					break;
				}
				if (buf[cand + bestLen] == buf[pos + bestLen]) {
					int l = 0;
					while (l < maxLen && buf[cand + l] == buf[pos + l]) {
						l++;
					}
					if (l > bestLen) {
						bestLen = l;
						bestDist = dist;
						if (l >= NICE_LEN || l == maxLen) {
							break;
						}
					}
				}
				cand = prev[cand];
			}
			// a 3-byte match far back costs more than the literals
			if (bestLen == 3 && bestDist >= (1 << 14)) {
				bestLen = 0;
			}
		}
		if (bestLen >= 3) {
			encodeMatch(bestDist, bestLen, posState);
		}
		else {
			bestLen = 1;
			encodeLiteral(posState);
		}
		advance(bestLen);
		return bestLen;
	}

	/** Takes up to count bytes as they are, not coded (they stay in the window for matches). */
	int skip(int count) {
		count = Math.min(count, end - pos);
		advance(count);
		return count;
	}

	/** Moves past count bytes, adding them to the hash chains. */
	private void advance(int count) {
		for (int i = 0; i < count; i++) {
			if (end - pos >= 3) {
				int h = hash(pos);
				prev[pos] = head[h];
				head[h] = pos;
			}
			pos++;
		}
	}

	private int hash(int p) {
		int v = (buf[p] & 0xFF) | (buf[p + 1] & 0xFF) << 8 | (buf[p + 2] & 0xFF) << 16;
		return (v * 0x9E3779B1) >>> (32 - HASH_BITS);
	}

	private void encodeLiteral(int posState) throws IOException {
		encodeBit(isMatch[state.get()], posState, 0);
		int absPos = (int) (offset + pos);
		int prevByte = offset + pos > 0 ? buf[pos - 1] & 0xFF : 0;
		short[] probs = literal[(prevByte >> (8 - lc)) + ((absPos & ((1 << lp) - 1)) << lc)];
		int symbol = (buf[pos] & 0xFF) | 0x100;
		if (state.isLiteral()) {
			do {
				encodeBit(probs, symbol >>> 8, (symbol >>> 7) & 1);
				symbol <<= 1;
			} while (symbol < 0x10000);
		}
		else {
			int matchByte = buf[pos - rep0 - 1] & 0xFF;
			int off = 0x100;
			do {
				matchByte <<= 1;
				int matchBit = matchByte & off;
				encodeBit(probs, off + matchBit + (symbol >>> 8), (symbol >>> 7) & 1);
				symbol <<= 1;
				off &= ~(matchByte ^ symbol);
			} while (symbol < 0x10000);
		}
		state.updateLiteral();
	}

	private void encodeMatch(int dist, int len, int posState) throws IOException {
		encodeBit(isMatch[state.get()], posState, 1);
		encodeBit(isRep, state.get(), 0);
		encodeLen(len, posState);
		int slot = BitMath.log2(dist);
		encodeBitTree(posSlot[LzmaDecoderState.lenToPosState(len)], slot);
		if (slot >= 4) {
			int footerBits = (slot >>> 1) - 1;
			int reduced = dist - ((2 | (slot & 1)) << footerBits);
			if (slot < 14) {
				encodeReverseBitTree(posSpecial[slot - 4], reduced);
			}
			else {
				encodeDirectBits(reduced >>> 4, footerBits - 4);
				encodeReverseBitTree(align, reduced & 15);
			}
		}
		rep0 = dist;
		state.updateMatch();
	}

	private void encodeLen(int len, int posState) throws IOException {
		int l = len - 2;
		if (l < 8) {
			encodeBit(lenChoice, 0, 0);
			encodeBitTree(lenLow[posState], l);
		}
		else if (l < 16) {
			encodeBit(lenChoice, 0, 1);
			encodeBit(lenChoice, 1, 0);
			encodeBitTree(lenMid[posState], l - 8);
		}
		else {
			encodeBit(lenChoice, 0, 1);
			encodeBit(lenChoice, 1, 1);
			encodeBitTree(lenHigh, l - 16);
		}
	}

	private void encodeBitTree(short[] probs, int value) throws IOException {
		int symbol = 1;
		for (int i = Integer.numberOfTrailingZeros(probs.length) - 1; i >= 0; i--) {
			int bit = (value >>> i) & 1;
			encodeBit(probs, symbol, bit);
			symbol = (symbol << 1) | bit;
		}
	}

	private void encodeReverseBitTree(short[] probs, int value) throws IOException {
		int symbol = 1;
		for (int i = Integer.numberOfTrailingZeros(probs.length); i > 0; i--) {
			int bit = value & 1;
			value >>>= 1;
			encodeBit(probs, symbol, bit);
			symbol = (symbol << 1) | bit;
		}
	}

	private void encodeBit(short[] probs, int index, int bit) throws IOException {
		int prob = probs[index];
		int bound = (range >>> 11) * prob;
		if (bit == 0) {
			range = bound;
			probs[index] = (short) (prob + ((2048 - prob) >>> 5));
		}
		else {
			low += bound & 0xFFFFFFFFL;
			range -= bound;
			probs[index] = (short) (prob - (prob >>> 5));
		}
		if ((range & 0xFF000000) == 0) {
			range <<= 8;
			shiftLow();
		}
	}

	private void encodeDirectBits(int value, int count) throws IOException {
		do {
			range >>>= 1;
			low += (range & (0 - ((value >>> --count) & 1))) & 0xFFFFFFFFL;
			if ((range & 0xFF000000) == 0) {
				range <<= 8;
				shiftLow();
			}
		} while (count != 0);
	}

	private void shiftLow() throws IOException {
		int high = (int) (low >>> 32);
		if (high != 0 || low < 0xFF000000L) {
			int temp = cache;
			do {
				out.write((temp + high) & 0xFF);
				temp = 0xFF;
			} while (--cacheSize != 0);
			cache = (int) (low >>> 24) & 0xFF;
		}
		cacheSize++;
		low = (low & 0x00FFFFFFL) << 8;
	}
}
