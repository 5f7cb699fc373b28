package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream compressing to LZMA2 data (as in 7z and xz) with {@link LzmaEncoderCore}: chunks
 * of up to 32 KiB of input, each LZMA coded with its own range coded data, or stored when that
 * would not be smaller; the first chunk resets the dictionary and sets lc/lp/pb, a chunk after
 * a stored one resets the state. {@link #finish()} writes the end (a 0 control byte).
 */
class CompressingStream extends OutputStream {

	private static final int CHUNK_LIMIT = 1 << 15;
	private static final int STORED_MAX = 1 << 16;

	private final FinishableOutput out;
	private final CompressionOptions options;
	private final LzmaEncoderCore core;
	private final ByteArrayOutputStream packed = new ByteArrayOutputStream();
	private int chunkSize;
	private boolean needDictReset = true;
	private boolean needProps = true;
	private boolean needStateReset = false;
	private boolean finished = false;

	public CompressingStream(FinishableOutput out, CompressionOptions options) {
		this.out = out;
		this.options = options;
		this.core = new LzmaEncoderCore(options.getLc(), options.getLp(), options.getPb(),
			options.getDictionarySize());
		core.setOutput(packed);
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] {(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (finished) {
			throw new IOException("The stream is finished.");
		}
		while (len > 0) {
			int n = core.fill(b, off, len);
			off += n;
			len -= n;
			encode(false);
		}
	}

	/** Codes what can be coded, writing out each full chunk. */
	private void encode(boolean finishing) throws IOException {
		while (true) {
			while (chunkSize < CHUNK_LIMIT) {
				int n = options.getMode() == CompressionOptions.MODE_UNCOMPRESSED
					? storeSymbol(finishing) : core.encodeSymbol(finishing);
				if (n == 0) {
					break;
				}
				chunkSize += n;
			}
			if (chunkSize < CHUNK_LIMIT && !(finishing && chunkSize > 0)) {
				return;
			}
			writeChunk();
		}
	}

	/** In the uncompressed mode: takes the next byte into the chunk without coding it. */
	private int storeSymbol(boolean finishing) throws IOException {
		if (core.available() == 0 || (!finishing && core.available() < LzmaEncoderCore.MATCH_LEN_MAX)) {
			return 0;
		}
		return core.skip(1);
	}

	private void writeChunk() throws IOException {
		byte[] data = null;
		if (options.getMode() != CompressionOptions.MODE_UNCOMPRESSED) {
			core.flushRange();
			data = packed.toByteArray();
		}
		if (data != null && data.length < chunkSize && data.length <= STORED_MAX) {
			int control = needProps ? (needDictReset ? 0xE0 : 0xC0) : (needStateReset ? 0xA0 : 0x80);
			int u = chunkSize - 1;
			int c = data.length - 1;
			out.write(control | (u >>> 16));
			out.write(u >>> 8);
			out.write(u);
			out.write(c >>> 8);
			out.write(c);
			if (needProps) {
				out.write((options.getPb() * 5 + options.getLp()) * 9 + options.getLc());
			}
			out.write(data, 0, data.length);
			needProps = false;
			needStateReset = false;
			needDictReset = false;
		}
		else {
			byte[] raw = new byte[chunkSize];
			core.copyBack(chunkSize, raw, 0);
			for (int done = 0; done < chunkSize; ) {
				int n = Math.min(STORED_MAX, chunkSize - done);
				out.write(needDictReset ? 1 : 2);
				out.write((n - 1) >>> 8);
				out.write(n - 1);
				out.write(raw, done, n);
				needDictReset = false;
				done += n;
			}
			// the decoder did not see the coding of the stored data
			core.resetState();
			needStateReset = true;
		}
		packed.reset();
		core.resetRange();
		chunkSize = 0;
	}

	/** Codes the rest and writes the end of the LZMA2 data. */
	public void finish() throws IOException {
		if (finished) {
			return;
		}
		encode(true);
		out.write(0);
		out.finish();
		finished = true;
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		finish();
		out.close();
	}
}
