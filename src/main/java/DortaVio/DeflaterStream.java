package DortaVio;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Adler32;

/**
 * Output stream compressing what is written to it with deflate, in the zlib
 * format or raw (no wrap). Subclasses write other headers and trailers around
 * the compressed data (gzip).
 */
class DeflaterStream extends OutputStream {

	/** Destination of the compressed bytes. */
	protected OutputSink sink;
	protected DeflateEncoder compressor;
	protected boolean closed = false;
	protected boolean initialized = false;
	private boolean closeTarget = true;
	private boolean headerWritten = false;
	private boolean noWrap = false;
	private int level = -1;
	private Adler32 adler = new Adler32();

	/** For subclasses that set sink and compressor. */
	protected DeflaterStream() {
	}

	public DeflaterStream(OutputStream out) {
		DualOutputStream d = new DualOutputStream(out, null);
		d.setCloseOnClose(true);
		this.sink = d;
	}

	/**
	 * A sink writing to out that passes the written bytes on to progress (may be null);
	 * closing the sink closes out.
	 */
	protected static OutputSink openSink(OutputStream out, final PropertyHolder progress) {
		OutputStream target = out;
		if (progress != null) {
			target = new FilterOutputStream(out) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					progress.write(b, off, len);
				}
			};
		}
		DualOutputStream d = new DualOutputStream(target, null);
		d.setCloseOnClose(true);
		return d;
	}

	/** True for raw deflate data, false for the zlib format. */
	public void setNoWrap(boolean noWrap) {
		this.noWrap = noWrap;
	}

	public void setLevel(int level) {
		this.level = level;
		if (compressor != null) {
			compressor.setLevel(level);
		}
	}

	/** Whether the stream owns its target: closing it closes the target (else the target is flushed). */
	public void setWriteHeader(boolean owned) {
		this.closeTarget = owned;
	}

	private void begin() throws IOException {
		if (compressor == null) {
			compressor = new DeflateEncoder(sink, level);
		}
		if (!headerWritten) {
			headerWritten = true;
			writeHeader();
		}
		initialized = true;
	}

	/** Writes the zlib header unless no wrap is set. */
	protected void writeHeader() throws IOException {
		if (!noWrap) {
			sink.writeByte(0x78);
			sink.writeByte(0x9c);
		}
	}

	/** Writes the zlib trailer (Adler-32, big endian) unless no wrap is set. */
	protected void writeTrailer() throws IOException {
		if (!noWrap) {
			long a = adler.getValue();
			sink.writeByte((int) (a >> 24));
			sink.writeByte((int) (a >> 16));
			sink.writeByte((int) (a >> 8));
			sink.writeByte((int) a);
		}
	}

	/** Writes a little-endian 32-bit value. */
	protected void writeInt(int v) throws IOException {
		sink.writeByte(v);
		sink.writeByte(v >> 8);
		sink.writeByte(v >> 16);
		sink.writeByte(v >> 24);
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] {(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("The stream is closed.");
		}
		begin();
		adler.update(b, off, len);
		compressor.write(b, off, len);
	}

	/** Writes out the data compressed so far. */
	@Override
	public void flush() throws IOException {
		begin();
		compressor.flush();
		flushBuffer();
		sink.flushStream();
	}

	/** Called when the stream is flushed. */
	protected void flushBuffer() throws IOException {
	}

	/** Called when the stream is closed, before the sink is closed. */
	protected void closeStream() throws IOException {
	}

	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		begin();
		compressor.finish();
		writeTrailer();
		closeStream();
		closed = true;
		if (closeTarget) {
			sink.closeStream();
		}
		else {
			sink.flushStream();
		}
	}
}
