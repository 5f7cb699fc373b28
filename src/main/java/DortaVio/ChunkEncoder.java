package DortaVio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses one chunk of a Snappy framed stream: the block is written in the
 * Snappy format (varint length, literals and copies) and the masked CRC-32C
 * of the uncompressed data is kept for the chunk header.
 */
class ChunkEncoder {

	private static final int[] CRC32C = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? (c >>> 1) ^ 0x82F63B78 : c >>> 1;
			}
			CRC32C[n] = c;
		}
	}

	private static final int HASH_BITS = 14;

	private OutputStream out;
	private PropertyHolder settings;
	private int crc = ~0;
	private int[] table = new int[1 << HASH_BITS];
	private byte[] output;

	/**
	 * @param out receives the compressed block
	 * @param settings receives the compressed bytes too (progress), may be null
	 * @param size the largest block size
	 */
	public ChunkEncoder(OutputStream out, PropertyHolder settings, int size) {
		this.out = out;
		this.settings = settings;
		this.output = new byte[32 + size + size / 6];
	}

	/** Prepares the encoder for the next chunk. */
	public void reset() {
		crc = ~0;
	}

	/** Starts a chunk. */
	public void beginChunk() {
		crc = ~0;
		java.util.Arrays.fill(table, -1);
	}

	/** The masked CRC-32C of the data of the chunk, as stored in the frame. */
	public long getChecksum() {
		int c = ~crc;
		int masked = ((c >>> 15) | (c << 17)) + 0xa282ead8;
		return masked & 0xffffffffL;
	}

	/** Compresses a block and writes it. */
	public void write(byte[] b, int off, int len) throws IOException {
		int c = crc;
		for (int i = off; i < off + len; i++) {
			c = CRC32C[(c ^ b[i]) & 0xff] ^ (c >>> 8);
		}
		crc = c;
		if (output.length < 32 + len + len / 6) {
			output = new byte[32 + len + len / 6];
		}
		int n = compress(b, off, len);
		out.write(output, 0, n);
		if (settings != null) {
			settings.write(output, 0, n);
		}
	}

	private static int load32(byte[] b, int i) {
		return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8) | ((b[i + 2] & 0xff) << 16) | ((b[i + 3] & 0xff) << 24);
	}

	private int compress(byte[] b, int off, int len) {
		int op = 0;
		int v = len;
		while (v >= 0x80) {
			output[op++] = (byte) (v | 0x80);
			v >>>= 7;
		}
		output[op++] = (byte) v;
		int end = off + len;
		int literalStart = off;
		int ip = off;
		while (ip + 4 <= end) {
			int h = (load32(b, ip) * 0x1e35a7bd) >>> (32 - HASH_BITS);
			int candidate = table[h];
			table[h] = ip;
			if (candidate >= off && ip - candidate <= 65535 && load32(b, candidate) == load32(b, ip)) {
				op = emitLiteral(b, literalStart, ip - literalStart, op);
				int matchLen = 4;
				while (ip + matchLen < end && b[candidate + matchLen] == b[ip + matchLen]) {
					matchLen++;
				}
				op = emitCopy(ip - candidate, matchLen, op);
				ip += matchLen;
				literalStart = ip;
			}
			else {
				ip++;
			}
		}
		return emitLiteral(b, literalStart, end - literalStart, op);
	}

	private int emitLiteral(byte[] b, int start, int len, int op) {
		if (len == 0) {
			return op;
		}
		int n = len - 1;
		if (n < 60) {
			output[op++] = (byte) (n << 2);
		}
		else if (n < 0x100) {
			output[op++] = (byte) (60 << 2);
			output[op++] = (byte) n;
		}
		else if (n < 0x10000) {
			output[op++] = (byte) (61 << 2);
			output[op++] = (byte) n;
			output[op++] = (byte) (n >> 8);
		}
		else if (n < 0x1000000) {
			output[op++] = (byte) (62 << 2);
			output[op++] = (byte) n;
			output[op++] = (byte) (n >> 8);
			output[op++] = (byte) (n >> 16);
		}
		else {
			output[op++] = (byte) (63 << 2);
			output[op++] = (byte) n;
			output[op++] = (byte) (n >> 8);
			output[op++] = (byte) (n >> 16);
			output[op++] = (byte) (n >> 24);
		}
		System.arraycopy(b, start, output, op, len);
		return op + len;
	}

	private int emitCopy(int offset, int len, int op) {
		while (len >= 68) {
			op = emitCopy2(offset, 64, op);
			len -= 64;
		}
		if (len > 64) {
			op = emitCopy2(offset, 60, op);
			len -= 60;
		}
		if (len < 12 && offset < 2048) {
			output[op++] = (byte) (1 | ((len - 4) << 2) | ((offset >> 8) << 5));
			output[op++] = (byte) offset;
			return op;
		}
		return emitCopy2(offset, len, op);
	}

	private int emitCopy2(int offset, int len, int op) {
		output[op++] = (byte) (2 | ((len - 1) << 2));
		output[op++] = (byte) offset;
		output[op++] = (byte) (offset >> 8);
		return op;
	}
}
