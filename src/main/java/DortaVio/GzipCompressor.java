package DortaVio;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Decompresses a gzip stream (all its members) into a file, reporting the
 * bytes read to a callback.
 */
class GzipCompressor {

	protected ArchiveCallback callback;
	protected Object creator;
	protected InputStream input = null;
	protected OutputStream output = null;
	protected String outputPath = "";
	protected String fileName = "";
	protected long total = 0;
	private int pending = 0;

	public GzipCompressor(ArchiveCallback callback, Object creator) {
		this.callback = callback;
		this.creator = creator;
	}

	public void setInput(InputStream in) {
		input = in;
	}

	/** Starts a new decompression. */
	public void start() {
		total = 0;
		pending = 0;
	}

	/** Sets the file the data is decompressed to. */
	public void setOutput(String path) throws IOException {
		outputPath = path;
		output = new FileOutputStream(path);
	}

	/** Name of the compressed file (from the gzip header when read). */
	public void setFileName(String name) {
		fileName = name == null ? "" : name;
	}

	public String getFileName() {
		return fileName;
	}

	/** Wraps the input in the decoder of the format. */
	protected InputStream openDecoder(InputStream in) throws IOException {
		return new GZIPInputStream(in, 8192);
	}

	/** Decompresses the whole input into the output, then closes both. */
	public void finish() throws IOException {
		InputStream in = openDecoder(input);
		try {
			byte[] buf = new byte[16384];
			int n;
			while ((n = in.read(buf)) > 0) {
				output.write(buf, 0, n);
				total += n;
				pending += n;
				if (pending >= 65536) {
					flush();
				}
			}
			flush();
		}
		finally {
			in.close();
			output.close();
		}
	}

	/** Reports the bytes decompressed since the last report. */
	public void flush() {
		if (callback != null && pending > 0) {
			callback.bytesRead(total, pending);
		}
		pending = 0;
	}
}
