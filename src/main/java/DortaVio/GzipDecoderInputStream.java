package DortaVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream inflating the data of a gzip member whose header was already
 * parsed (see GzipStreamParser); in strict mode the CRC and size of the
 * trailer are checked when the data ends.
 */
class GzipDecoderInputStream extends DeflateDecoderInputStream {

	private boolean checked = false;

	public GzipDecoderInputStream(InputStream source) throws IOException {
		super(source, true);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n <= 0 && isFinished() && !checked && strictMode) {
			checkTrailer();
		}
		return n;
	}

	private void checkTrailer() throws IOException {
		checked = true;
		byte[] trailer = new byte[8];
		int have = Math.min(8, getRemaining());
		System.arraycopy(getInputBuffer(), getInputEnd() - getRemaining(), trailer, 0, have);
		while (have < 8) {
			int k = source.read(trailer, have, 8 - have);
			if (k <= 0) {
				throw new IOException("The gzip trailer is truncated.");
			}
			have += k;
		}
		long crcValue = (trailer[0] & 0xff) | ((trailer[1] & 0xff) << 8) | ((trailer[2] & 0xff) << 16)
			| ((long) (trailer[3] & 0xff) << 24);
		long size = (trailer[4] & 0xff) | ((trailer[5] & 0xff) << 8) | ((trailer[6] & 0xff) << 16)
			| ((long) (trailer[7] & 0xff) << 24);
		if (crcValue != (crc.getValue() & 0xffffffffL) || size != (outputSize & 0xffffffffL)) {
			throw new IOException("The gzip CRC or size is incorrect.");
		}
	}
}
