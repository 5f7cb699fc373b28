package DortaVio;

import java.util.zip.Deflater;

/**
 * Raw deflate compressor (as stored in zip entries) over java.util.zip.Deflater.
 */
class DefaultDeflater implements KeyProvider {

	private Deflater deflater;
	private int level = 6;
	private boolean flushing = false;
	private boolean flushed = true;

	public DefaultDeflater() {
		deflater = new Deflater(level, true);
	}

	/** Compression level 0 to 9 (-1: default). */
	public void setLevel(int level) {
		this.level = level;
		deflater.setLevel(level);
	}

	public int getLevel() {
		return level;
	}

	@Override
	public void setInput(byte[] b, int off, int len) {
		deflater.setInput(b, off, len);
		flushed = false;
	}

	@Override
	public boolean needsInput() {
		return deflater.needsInput();
	}

	@Override
	public int deflate(byte[] b, int off, int len) {
		if (flushing) {
			int n = deflater.deflate(b, off, len, Deflater.SYNC_FLUSH);
			if (n < len) {
				flushing = false;
				flushed = true;
			}
			return n;
		}
		return deflater.deflate(b, off, len);
	}

	@Override
	public void flush() {
		flushing = true;
		flushed = false;
	}

	@Override
	public boolean isFlushed() {
		return flushed;
	}

	@Override
	public void finish() {
		deflater.finish();
	}

	@Override
	public boolean finished() {
		return deflater.finished();
	}

	@Override
	public int readRemaining(byte[] b, int off, int len) {
		if (deflater.finished()) {
			return 0;
		}
		return deflater.deflate(b, off, len);
	}
}
