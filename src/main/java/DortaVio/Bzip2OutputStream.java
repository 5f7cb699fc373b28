package DortaVio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream compressing what is written to it in the bzip2 format:
 * run-length encoding, Burrows-Wheeler transform, move-to-front and Huffman
 * coding of blocks of 100000 to 900000 bytes.
 */
class Bzip2OutputStream extends OutputStream {

	private static final int MAX_CODE_LEN = 17;

	private OutputStream out;
	private PropertyHolder progress;
	private boolean closeTarget = true;
	private boolean headerWritten = false;
	private boolean closed = false;
	private int blockSize100k;

	// block being filled (after the initial run-length encoding)
	private byte[] block;
	private int blockLength = 0;
	private int blockLimit;
	private int blockCrc = -1;
	private int combinedCrc = 0;

	// run-length state
	private int runByte = -1;
	private int runLength = 0;

	// bit output
	private long bitBuffer = 0;
	private int bitCount = 0;

	/**
	 * @param out the target
	 * @param blockSize block size in units of 100000 bytes (1 to 9)
	 * @param progress receives the compressed bytes written, may be null
	 */
	public Bzip2OutputStream(OutputStream out, int blockSize, PropertyHolder progress) {
		this.out = out;
		this.progress = progress;
		this.blockSize100k = blockSize < 1 ? 1 : (blockSize > 9 ? 9 : blockSize);
		this.block = new byte[blockSize100k * 100000];
		this.blockLimit = block.length - 20;
	}

	/** Whether the stream owns its target: closing it closes the target (else the target is flushed). */
	public void setWriteHeader(boolean owned) {
		this.closeTarget = owned;
	}

	@Override
	public void write(int b) throws IOException {
		if (closed) {
			throw new IOException("The stream is closed.");
		}
		b &= 0xff;
		if (b == runByte && runLength < 255) {
			runLength++;
			return;
		}
		flushRun();
		runByte = b;
		runLength = 1;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = off; i < off + len; i++) {
			write(b[i]);
		}
	}

	/** Adds the current run to the block, as up to 4 bytes and a count; a full block is written first. */
	private void flushRun() throws IOException {
		if (runLength == 0) {
			return;
		}
		if (blockLength + 5 > blockLimit) {
			writeBlock();
		}
		for (int i = 0; i < runLength; i++) {
			blockCrc = (blockCrc << 8) ^ Bzip2Compressor.CRC_TABLE[((blockCrc >>> 24) ^ runByte) & 0xff];
		}
		for (int i = 0; i < Math.min(runLength, 4); i++) {
			block[blockLength++] = (byte) runByte;
		}
		if (runLength >= 4) {
			block[blockLength++] = (byte) (runLength - 4);
		}
		runLength = 0;
	}

	private void putBits(int n, long v) throws IOException {
		bitBuffer = (bitBuffer << n) | (v & ((1L << n) - 1));
		bitCount += n;
		while (bitCount >= 8) {
			bitCount -= 8;
			int b = (int) (bitBuffer >>> bitCount) & 0xff;
			out.write(b);
			if (progress != null) {
				progress.write(new byte[] {(byte) b}, 0, 1);
			}
		}
	}

	private void writeHeader() throws IOException {
		if (!headerWritten) {
			headerWritten = true;
			putBits(8, 'B');
			putBits(8, 'Z');
			putBits(8, 'h');
			putBits(8, '0' + blockSize100k);
		}
	}

	/** Compresses and writes the block. */
	private void writeBlock() throws IOException {
		writeHeader();
		if (blockLength == 0) {
			return;
		}
		int crc = ~blockCrc;
		combinedCrc = ((combinedCrc << 1) | (combinedCrc >>> 31)) ^ crc;
		int n = blockLength;
		int[] sa = sortRotations(block, n);
		int origPtr = 0;
		byte[] last = new byte[n];
		for (int i = 0; i < n; i++) {
			int p = sa[i];
			if (p == 0) {
				origPtr = i;
			}
			last[i] = block[p == 0 ? n - 1 : p - 1];
		}

		// symbols used, move-to-front and zero-run coding
		boolean[] inUse = new boolean[256];
		for (int i = 0; i < n; i++) {
			inUse[last[i] & 0xff] = true;
		}
		int[] unseqToSeq = new int[256];
		int numInUse = 0;
		for (int i = 0; i < 256; i++) {
			if (inUse[i]) {
				unseqToSeq[i] = numInUse++;
			}
		}
		int alphaSize = numInUse + 2;
		int eob = numInUse + 1;
		int[] mtfSymbols = new int[n + 1];
		int nMtf = 0;
		byte[] mtf = new byte[numInUse];
		for (int i = 0; i < numInUse; i++) {
			mtf[i] = (byte) i;
		}
		int zeros = 0;
		for (int i = 0; i < n; i++) {
			int s = unseqToSeq[last[i] & 0xff];
			int j = 0;
			while ((mtf[j] & 0xff) != s) {
				j++;
			}
			if (j == 0) {
				zeros++;
				continue;
			}
			nMtf = writeZeroRun(mtfSymbols, nMtf, zeros);
			zeros = 0;
			System.arraycopy(mtf, 0, mtf, 1, j);
			mtf[0] = (byte) s;
			mtfSymbols[nMtf++] = j + 1;
		}
		nMtf = writeZeroRun(mtfSymbols, nMtf, zeros);
		if (nMtf >= mtfSymbols.length) {
			int[] bigger = new int[nMtf + 1];
			System.arraycopy(mtfSymbols, 0, bigger, 0, nMtf);
			mtfSymbols = bigger;
		}
		mtfSymbols[nMtf++] = eob;

		// one Huffman table (sent twice: bzip2 needs two), every symbol coded
		HuffmanTree tree = new HuffmanTree(alphaSize, MAX_CODE_LEN);
		for (int i = 0; i < nMtf; i++) {
			tree.frequencies[mtfSymbols[i]]++;
		}
		for (int i = 0; i < alphaSize; i++) {
			if (tree.frequencies[i] == 0) {
				tree.frequencies[i] = 1;
			}
		}
		tree.buildTree();
		int[] len = new int[alphaSize];
		int minLen = MAX_CODE_LEN;
		int maxLen = 0;
		for (int i = 0; i < alphaSize; i++) {
			len[i] = tree.codeLengths[i];
			minLen = Math.min(minLen, len[i]);
			maxLen = Math.max(maxLen, len[i]);
		}
		int[] code = new int[alphaSize];
		int next = 0;
		for (int l = minLen; l <= maxLen; l++) {
			for (int s = 0; s < alphaSize; s++) {
				if (len[s] == l) {
					code[s] = next++;
				}
			}
			next <<= 1;
		}

		putBits(24, 0x314159);
		putBits(24, 0x265359);
		putBits(32, crc & 0xffffffffL);
		putBits(1, 0);
		putBits(24, origPtr);
		int used16 = 0;
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 16; j++) {
				if (inUse[i * 16 + j]) {
					used16 |= 0x8000 >>> i;
				}
			}
		}
		putBits(16, used16);
		for (int i = 0; i < 16; i++) {
			if ((used16 & (0x8000 >>> i)) != 0) {
				int bitsI = 0;
				for (int j = 0; j < 16; j++) {
					if (inUse[i * 16 + j]) {
						bitsI |= 0x8000 >>> j;
					}
				}
				putBits(16, bitsI);
			}
		}
		int nSelectors = (nMtf + 49) / 50;
		putBits(3, 2);
		putBits(15, nSelectors);
		for (int i = 0; i < nSelectors; i++) {
			putBits(1, 0); // table 0, unchanged by move-to-front
		}
		for (int t = 0; t < 2; t++) {
			int cur = len[0];
			putBits(5, cur);
			for (int s = 0; s < alphaSize; s++) {
				while (cur < len[s]) {
					putBits(2, 2);
					cur++;
				}
				while (cur > len[s]) {
					putBits(2, 3);
					cur--;
				}
				putBits(1, 0);
			}
		}
		for (int i = 0; i < nMtf; i++) {
			int s = mtfSymbols[i];
			putBits(len[s], code[s]);
		}
		blockLength = 0;
		blockCrc = -1;
	}

	/** Writes a run of zeros (move-to-front index 0) as RUNA/RUNB symbols (bijective base 2). */
	private static int writeZeroRun(int[] symbols, int n, int zeros) {
		while (zeros > 0) {
			zeros--;
			symbols[n++] = zeros & 1;
			zeros >>= 1;
		}
		return n;
	}

	/** Sorts the rotations of the block (prefix doubling with counting sorts). */
	private static int[] sortRotations(byte[] b, int n) {
		int[] sa = new int[n];
		int[] rank = new int[n];
		int[] tmp = new int[n];
		int[] cnt = new int[Math.max(256, n) + 1];
		for (int i = 0; i < n; i++) {
			cnt[b[i] & 0xff]++;
		}
		for (int i = 1; i < 256; i++) {
			cnt[i] += cnt[i - 1];
		}
		for (int i = n - 1; i >= 0; i--) {
			sa[--cnt[b[i] & 0xff]] = i;
		}
		rank[sa[0]] = 0;
		int classes = 1;
		for (int i = 1; i < n; i++) {
			if (b[sa[i]] != b[sa[i - 1]]) {
				classes++;
			}
			rank[sa[i]] = classes - 1;
		}
		for (int k = 1; k < n && classes < n; k <<= 1) {
			int[] second = new int[n];
			for (int i = 0; i < n; i++) {
				int p = sa[i] - k;
				second[i] = p < 0 ? p + n : p;
			}
			java.util.Arrays.fill(cnt, 0, classes + 1, 0);
			for (int i = 0; i < n; i++) {
				cnt[rank[second[i]]]++;
			}
			for (int i = 1; i < classes; i++) {
				cnt[i] += cnt[i - 1];
			}
			for (int i = n - 1; i >= 0; i--) {
				sa[--cnt[rank[second[i]]]] = second[i];
			}
			tmp[sa[0]] = 0;
			classes = 1;
			for (int i = 1; i < n; i++) {
				int a = sa[i];
				int p = sa[i - 1];
				int a2 = a + k >= n ? a + k - n : a + k;
				int p2 = p + k >= n ? p + k - n : p + k;
				if (rank[a] != rank[p] || rank[a2] != rank[p2]) {
					classes++;
				}
				tmp[a] = classes - 1;
			}
			int[] swap = rank;
			rank = tmp;
			tmp = swap;
		}
		return sa;
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	/** Writes the last block and the end of stream, then closes (or flushes) the target. */
	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		flushRun();
		writeBlock();
		putBits(24, 0x177245);
		putBits(24, 0x385090);
		putBits(32, combinedCrc & 0xffffffffL);
		if (bitCount > 0) {
			putBits(8 - bitCount, 0);
		}
		closed = true;
		if (closeTarget) {
			out.close();
		}
		else {
			out.flush();
		}
	}
}
