package DortaVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decompresses a bzip2 stream (all its concatenated streams) into a file,
 * reporting the bytes read to a callback.
 */
class Bzip2Compressor extends GzipCompressor {

	public Bzip2Compressor(ArchiveCallback callback, Object creator) {
		super(callback, creator);
	}

	@Override
	protected InputStream openDecoder(InputStream in) throws IOException {
		return new Decoder(in);
	}

	/** CRC-32 of bzip2 (most significant bit first). */
	static final int[] CRC_TABLE = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int c = i << 24;
			for (int k = 0; k < 8; k++) {
				c = (c & 0x80000000) != 0 ? (c << 1) ^ 0x04c11db7 : c << 1;
			}
			CRC_TABLE[i] = c;
		}
	}

	/** Reads bzip2 data and returns the decompressed bytes. */
	private static final class Decoder extends InputStream {

		private static final int MAX_GROUPS = 6;
		private static final int MAX_ALPHA = 258;
		private static final int MAX_CODE_LEN = 20;

		private InputStream in;
		private long bitBuffer = 0;
		private int bitCount = 0;
		private int blockSizeMax = 0;
		private boolean streamEnd = false;
		private int combinedCrc = 0;

		// the decoded block after the inverse BWT
		private int[] tt = new int[0];
		private int blockLength = 0;
		private int tPos = 0;
		private int produced = 0;
		private int blockCrcExpected = 0;
		private int blockCrc = 0;

		// RLE1 decoding state
		private int lastByte = -1;
		private int sameCount = 0;
		private int repeat = 0;

		Decoder(InputStream in) throws IOException {
			this.in = in;
			readStreamHeader(true);
		}

		private int bits(int n) throws IOException {
			while (bitCount < n) {
				int b = in.read();
				if (b < 0) {
					throw new IOException("Unexpected end of bzip2 data.");
				}
				bitBuffer = (bitBuffer << 8) | b;
				bitCount += 8;
			}
			bitCount -= n;
			return (int) ((bitBuffer >>> bitCount) & ((1L << n) - 1));
		}

		private boolean readStreamHeader(boolean first) throws IOException {
			int b = in.read();
			if (b < 0 && !first) {
				return false;
			}
			if (b != 'B' || in.read() != 'Z' || in.read() != 'h') {
				if (first) {
					throw new IOException("Not a bzip2 stream.");
				}
				return false;
			}
			int level = in.read() - '0';
			if (level < 1 || level > 9) {
				throw new IOException("Invalid bzip2 block size.");
			}
			blockSizeMax = level * 100000;
			bitBuffer = 0;
			bitCount = 0;
			combinedCrc = 0;
			return true;
		}

		/** Reads the next block; false at the end of all streams. */
		private boolean nextBlock() throws IOException {
			while (true) {
				long magic = ((long) bits(24) << 24) | bits(24);
				if (magic == 0x177245385090L) {
					int crc = bits(16) << 16 | bits(16);
					if (crc != combinedCrc) {
						throw new IOException("The bzip2 stream CRC is incorrect.");
					}
					bitCount = 0; // byte alignment
					if (!readStreamHeader(false)) {
						return false;
					}
					continue;
				}
				if (magic != 0x314159265359L) {
					throw new IOException("Invalid bzip2 block header.");
				}
				blockCrcExpected = bits(16) << 16 | bits(16);
				if (bits(1) != 0) {
					throw new IOException("Randomized bzip2 blocks are not supported.");
				}
				readBlock(bits(24));
				return true;
			}
		}

		private void readBlock(int origPtr) throws IOException {
			boolean[] inUse = new boolean[256];
			int used = bits(16);
			int numInUse = 0;
			byte[] seqToUnseq = new byte[256];
			for (int i = 0; i < 16; i++) {
				if ((used & (0x8000 >>> i)) != 0) {
					int bitsI = bits(16);
					for (int j = 0; j < 16; j++) {
						if ((bitsI & (0x8000 >>> j)) != 0) {
							inUse[i * 16 + j] = true;
						}
					}
				}
			}
			for (int i = 0; i < 256; i++) {
				if (inUse[i]) {
					seqToUnseq[numInUse++] = (byte) i;
				}
			}
			if (numInUse == 0) {
				throw new IOException("Invalid bzip2 block: no symbols.");
			}
			int alphaSize = numInUse + 2;
			int nGroups = bits(3);
			if (nGroups < 2 || nGroups > MAX_GROUPS) {
				throw new IOException("Invalid number of bzip2 Huffman tables.");
			}
			int nSelectors = bits(15);
			if (nSelectors < 1) {
				throw new IOException("Invalid number of bzip2 selectors.");
			}
			byte[] selectors = new byte[nSelectors];
			byte[] mtfGroups = new byte[MAX_GROUPS];
			for (int i = 0; i < nGroups; i++) {
				mtfGroups[i] = (byte) i;
			}
			for (int i = 0; i < nSelectors; i++) {
				int j = 0;
				while (bits(1) == 1) {
					j++;
					if (j >= nGroups) {
						throw new IOException("Invalid bzip2 selector.");
					}
				}
				byte v = mtfGroups[j];
				System.arraycopy(mtfGroups, 0, mtfGroups, 1, j);
				mtfGroups[0] = v;
				selectors[i] = v;
			}
			int[][] limit = new int[nGroups][MAX_CODE_LEN + 2];
			int[][] base = new int[nGroups][MAX_CODE_LEN + 2];
			int[][] perm = new int[nGroups][MAX_ALPHA];
			int[] minLens = new int[nGroups];
			for (int t = 0; t < nGroups; t++) {
				int[] len = new int[alphaSize];
				int cur = bits(5);
				for (int s = 0; s < alphaSize; s++) {
					while (true) {
						if (cur < 1 || cur > MAX_CODE_LEN) {
							throw new IOException("Invalid bzip2 code length.");
						}
						if (bits(1) == 0) {
							break;
						}
						cur += bits(1) == 0 ? 1 : -1;
					}
					len[s] = cur;
				}
				minLens[t] = buildDecodeTable(len, alphaSize, limit[t], base[t], perm[t]);
			}

			int eob = numInUse + 1;
			int[] unzftab = new int[256];
			byte[] mtf = new byte[256];
			for (int i = 0; i < 256; i++) {
				mtf[i] = (byte) i;
			}
			if (tt.length < blockSizeMax) {
				tt = new int[blockSizeMax];
			}
			int count = 0;
			int groupIndex = -1;
			int groupLeft = 0;
			int runLength = 0;
			int runWeight = 1;
			int t = 0;
			while (true) {
				if (groupLeft == 0) {
					groupIndex++;
					if (groupIndex >= nSelectors) {
						throw new IOException("Invalid bzip2 data: selectors exhausted.");
					}
					t = selectors[groupIndex];
					groupLeft = 50;
				}
				groupLeft--;
				int n = minLens[t];
				int v = bits(n);
				while (v > limit[t][n]) {
					n++;
					if (n > MAX_CODE_LEN) {
						throw new IOException("Invalid bzip2 Huffman code.");
					}
					v = (v << 1) | bits(1);
				}
				int sym = perm[t][v - base[t][n]];
				if (sym <= 1) {
					runLength += (sym + 1) * runWeight;
					runWeight <<= 1;
					continue;
				}
				if (runLength > 0) {
					int b = seqToUnseq[mtf[0] & 0xff] & 0xff;
					if (count + runLength > blockSizeMax) {
						throw new IOException("bzip2 block too long.");
					}
					unzftab[b] += runLength;
					while (runLength-- > 0) {
						tt[count++] = b;
					}
					runLength = 0;
					runWeight = 1;
				}
				if (sym == eob) {
					break;
				}
				int idx = sym - 1;
				byte m = mtf[idx];
				System.arraycopy(mtf, 0, mtf, 1, idx);
				mtf[0] = m;
				if (count >= blockSizeMax) {
					throw new IOException("bzip2 block too long.");
				}
				int b = seqToUnseq[m & 0xff] & 0xff;
				unzftab[b]++;
				tt[count++] = b;
			}
			if (origPtr >= count) {
				throw new IOException("Invalid bzip2 origin pointer.");
			}
			// inverse BWT: link each position to the next one
			int[] cftab = new int[257];
			for (int i = 0; i < 256; i++) {
				cftab[i + 1] = cftab[i] + unzftab[i];
			}
			for (int i = 0; i < count; i++) {
				int b = tt[i] & 0xff;
				tt[cftab[b]++] |= i << 8;
			}
			blockLength = count;
			tPos = tt[origPtr] >>> 8;
			produced = 0;
			blockCrc = -1;
			lastByte = -1;
			sameCount = 0;
			repeat = 0;
		}

		private static int buildDecodeTable(int[] len, int alphaSize, int[] limit, int[] base, int[] perm) {
			int min = MAX_CODE_LEN;
			int max = 0;
			for (int i = 0; i < alphaSize; i++) {
				min = Math.min(min, len[i]);
				max = Math.max(max, len[i]);
			}
			int pp = 0;
			for (int l = min; l <= max; l++) {
				for (int s = 0; s < alphaSize; s++) {
					if (len[s] == l) {
						perm[pp++] = s;
					}
				}
			}
			int code = 0;
			int index = 0;
			for (int l = min; l <= MAX_CODE_LEN; l++) {
				int c = 0;
				for (int s = 0; s < alphaSize; s++) {
					if (len[s] == l) {
						c++;
					}
				}
				base[l] = code - index;
				limit[l] = code + c - 1;
				index += c;
				code = (code + c) << 1;
			}
			return min;
		}

		/** The next byte of the block before RLE1 decoding, or -1 at its end. */
		private int nextBwtByte() {
			if (produced >= blockLength) {
				return -1;
			}
			int entry = tt[tPos];
			tPos = entry >>> 8;
			produced++;
			return entry & 0xff;
		}

		private void crcByte(int b) {
			blockCrc = (blockCrc << 8) ^ CRC_TABLE[((blockCrc >>> 24) ^ b) & 0xff];
		}

		private void endBlock() throws IOException {
			int crc = ~blockCrc;
			if (crc != blockCrcExpected) {
				throw new IOException("The bzip2 block CRC is incorrect.");
			}
			combinedCrc = ((combinedCrc << 1) | (combinedCrc >>> 31)) ^ crc;
		}

		@Override
		public int read() throws IOException {
			while (true) {
				if (streamEnd) {
					return -1;
				}
				if (repeat > 0) {
					repeat--;
					crcByte(lastByte);
					return lastByte;
				}
				if (blockLength == 0 || produced >= blockLength) {
					if (blockLength > 0) {
						endBlock();
						blockLength = 0;
					}
					if (!nextBlock()) {
						streamEnd = true;
						return -1;
					}
					continue;
				}
				int b = nextBwtByte();
				if (sameCount == 4) {
					repeat = b;
					sameCount = 0;
					continue;
				}
				if (b == lastByte) {
					sameCount++;
				}
				else {
					sameCount = 1;
					lastByte = b;
				}
				crcByte(b);
				return b;
			}
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = 0;
			while (n < len) {
				int c = read();
				if (c < 0) {
					return n == 0 ? -1 : n;
				}
				b[off + n++] = (byte) c;
			}
			return n;
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}
