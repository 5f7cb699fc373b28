package DortaVio;

import java.util.zip.Inflater;

/**
 * Inflates "deflate" content: raw deflate data, or zlib wrapped data, which
 * is recognized by its header in the first input.
 */
class DeflateInflater extends RawInflater {

	private boolean started = false;

	@Override
	public void setInput(byte[] b, int off, int len) {
		if (!started && len >= 2) {
			started = true;
			int cmf = b[off] & 0xff;
			int flg = b[off + 1] & 0xff;
			if ((cmf & 0x0f) == 8 && (cmf >> 4) <= 7 && ((cmf << 8) | flg) % 31 == 0) {
				inflater.end();
				inflater = new Inflater(false);
			}
		}
		super.setInput(b, off, len);
	}
}
