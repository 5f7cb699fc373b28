package DortaVio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A deflate Huffman code: symbol frequencies, the length-limited code lengths
 * built from them, the canonical codes (bit reversed, as deflate writes them
 * least significant bit first) and the writing of symbols to a bit buffer.
 */
class HuffmanTree {

	/** Order in which deflate stores the code lengths of the code length code. */
	static final int[] CODE_LENGTH_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

	int[] frequencies;
	byte[] codeLengths;
	int[] huffCodes;
	private int maxLength;
	private BitBuffer2 output = null;

	/**
	 * @param max number of symbols
	 * @param huffLen longest code length allowed
	 */
	public HuffmanTree(int max, int huffLen) {
		frequencies = new int[max];
		codeLengths = new byte[max];
		huffCodes = new int[max];
		maxLength = huffLen;
	}

	/** Builds the code lengths and codes from the frequencies. */
	public void buildTree() {
		int n = frequencies.length;
		java.util.Arrays.fill(codeLengths, (byte) 0);
		List<Integer> used = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			if (frequencies[i] > 0) {
				used.add(Integer.valueOf(i));
			}
		}
		if (used.size() == 1) {
			codeLengths[used.get(0).intValue()] = 1;
		}
		else if (used.size() > 1) {
			// Huffman tree over the used symbols: nodes are {weight, id}; parents above n
			int[] parent = new int[2 * n];
			int[] depth = new int[2 * n];
			PriorityQueue<long[]> queue = new PriorityQueue<long[]>(used.size(), new Comparator<long[]>() {
				@Override
				public int compare(long[] a, long[] b) {
					return a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]);
				}
			});
			for (int k = 0; k < used.size(); k++) {
				int s = used.get(k).intValue();
				queue.add(new long[] {frequencies[s], s});
			}
			int next = n;
			while (queue.size() > 1) {
				long[] a = queue.poll();
				long[] b = queue.poll();
				parent[(int) a[1]] = next;
				parent[(int) b[1]] = next;
				queue.add(new long[] {a[0] + b[0], next});
				next++;
			}
			int root = next - 1;
			depth[root] = 0;
			for (int node = root - 1; node >= n; node--) {
				depth[node] = depth[parent[node]] + 1;
			}
			int[] count = new int[Math.max(maxLength, 64) + 1];
			for (int k = 0; k < used.size(); k++) {
				int s = used.get(k).intValue();
				int d = depth[parent[s]] + 1;
				count[Math.min(d, count.length - 1)]++;
			}
			limitLengths(count);
			// longest codes to the least frequent symbols
			Collections.sort(used, new Comparator<Integer>() {
				@Override
				public int compare(Integer a, Integer b) {
					int fa = frequencies[a.intValue()];
					int fb = frequencies[b.intValue()];
					return fa != fb ? fa - fb : a.intValue() - b.intValue();
				}
			});
			int k = 0;
			for (int len = maxLength; len >= 1; len--) {
				for (int c = 0; c < count[len]; c++) {
					codeLengths[used.get(k++).intValue()] = (byte) len;
				}
			}
		}
		buildCodes();
	}

	/** Moves codes longer than the limit up, keeping the code complete. */
	private void limitLengths(int[] count) {
		for (int len = maxLength + 1; len < count.length; len++) {
			count[maxLength] += count[len];
			count[len] = 0;
		}
		// each step shortens one over-long code and lengthens a shorter one
		long kraft = 0;
		for (int len = 1; len <= maxLength; len++) {
			kraft += (long) count[len] << (maxLength - len);
		}
		long full = 1L << maxLength;
		while (kraft > full) {
			int bits = maxLength - 1;
			while (count[bits] == 0) {
				bits--;
			}
			count[bits]--;
			count[bits + 1] += 2;
			count[maxLength]--;
			kraft -= 1;
		}
	}

	/** Computes the canonical codes from the code lengths. */
	public void buildCodes() {
		int[] blCount = new int[maxLength + 2];
		for (int i = 0; i < codeLengths.length; i++) {
			blCount[codeLengths[i]]++;
		}
		blCount[0] = 0;
		int[] nextCode = new int[maxLength + 2];
		int code = 0;
		for (int bits = 1; bits <= maxLength; bits++) {
			code = (code + blCount[bits - 1]) << 1;
			nextCode[bits] = code;
		}
		for (int i = 0; i < codeLengths.length; i++) {
			int len = codeLengths[i];
			if (len != 0) {
				huffCodes[i] = reverse(nextCode[len]++, len);
			}
		}
	}

	private static int reverse(int code, int len) {
		int r = 0;
		for (int i = 0; i < len; i++) {
			r = (r << 1) | (code & 1);
			code >>= 1;
		}
		return r;
	}

	/**
	 * Binds the bit output the symbols are written to. The code length code
	 * (19 symbols) also writes its header: HCLEN and the 3-bit code lengths in
	 * deflate order.
	 */
	public void writeHeader(BitBuffer2 os) {
		output = os;
		if (codeLengths.length == CODE_LENGTH_ORDER.length) {
			int last = CODE_LENGTH_ORDER.length;
			while (last > 4 && codeLengths[CODE_LENGTH_ORDER[last - 1]] == 0) {
				last--;
			}
			os.writeBits(last - 4, 4);
			for (int i = 0; i < last; i++) {
				os.writeBits(codeLengths[CODE_LENGTH_ORDER[i]], 3);
			}
		}
	}

	/** Writes the code of a symbol. */
	public void writeSymbol(int symbol) {
		output.writeBits(huffCodes[symbol], codeLengths[symbol]);
	}
}
