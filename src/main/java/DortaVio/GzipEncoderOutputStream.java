package DortaVio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream writing the data written to it as a gzip member.
 */
class GzipEncoderOutputStream extends DeflateEncoderOutputStream {

	public GzipEncoderOutputStream(OutputStream target) {
		super(target, true);
	}

	@Override
	protected void writeHeader() throws IOException {
		long time = System.currentTimeMillis() / 1000;
		target.write(new byte[] {0x1f, (byte) 0x8b, 8, 0, (byte) time, (byte) (time >> 8), (byte) (time >> 16),
			(byte) (time >> 24), 0, (byte) 0xff});
	}

	@Override
	protected void writeTrailer() throws IOException {
		long c = crc.getValue() & 0xffffffffL;
		long s = inputSize;
		target.write(new byte[] {(byte) c, (byte) (c >> 8), (byte) (c >> 16), (byte) (c >> 24), (byte) s,
			(byte) (s >> 8), (byte) (s >> 16), (byte) (s >> 24)});
	}
}
