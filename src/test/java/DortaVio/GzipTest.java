package DortaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Gzip of the streaming PayloadEncoder (its own gzip header and trailer, its header parser) against Debian's gzip:
 * gzip -d opens what it encodes, and it decodes what gzip writes (a header with the file name) fed in two pieces,
 * the first of which ends inside the header.
 */
class GzipTest {
	@TempDir
	Path dir;

	static final class Collector implements DataListener2 {
		final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		final ByteArrayOutputStream decoded = new ByteArrayOutputStream();

		public void setKey(byte[] k) {
			encoded.write(k, 0, k.length);
		}

		public void setIv(byte[] iv) {
			decoded.write(iv, 0, iv.length);
		}

		public void setError(int errCode, String description) {
			throw new AssertionError(errCode + " " + description);
		}
	}

	private static byte[] text() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5000; i++) sb.append("record ").append(i).append(": value ").append(i * 7 % 113).append('\n');
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	void encodedDataOpensWithGzip() throws Exception {
		byte[] plain = text();
		Collector c = new Collector();
		PayloadEncoder encoder = new PayloadEncoder(c, null);
		encoder.setMode(PayloadEncoder.MODE_GZIP);
		encoder.setInput(Arrays.copyOf(plain, 1000));
		encoder.flushBuffer(false);
		encoder.setInput(Arrays.copyOfRange(plain, 1000, plain.length));
		encoder.finishEncoding();
		Files.write(dir.resolve("p.gz"), c.encoded.toByteArray());

		TestCommands.run(dir.toFile(), "gzip", "-t", "p.gz"); // CRC and size of the trailer
		TestCommands.run(dir.toFile(), "gzip", "-d", "p.gz");
		assertArrayEquals(plain, Files.readAllBytes(dir.resolve("p")));
	}

	@Test
	void decodesWhatGzipWrites() throws Exception {
		byte[] plain = text();
		Files.write(dir.resolve("data.txt"), plain);
		TestCommands.run(dir.toFile(), "gzip", "-9", "data.txt"); // the header holds the name: flag FNAME
		byte[] gz = Files.readAllBytes(dir.resolve("data.txt.gz"));

		Collector c = new Collector();
		PayloadEncoder decoder = new PayloadEncoder(c, null);
		decoder.setMode(PayloadEncoder.MODE_GZIP);
		decoder.setInput(Arrays.copyOf(gz, 14)); // ends inside the file name
		decoder.decodeInput();
		decoder.setInput(Arrays.copyOfRange(gz, 14, gz.length));
		decoder.finishDecoding();
		assertArrayEquals(plain, c.decoded.toByteArray());
	}

	@Test
	void growableStreamEndsWithMinusOne() throws Exception {
		GrowableByteStream in = new GrowableByteStream(new byte[] {1, 2});
		byte[] buf = new byte[8];
		assertEquals(2, in.read(buf));
		assertEquals(-1, in.read(buf));
	}

	@Test
	void gzipOutputStreamHeaderNamesTheFile() throws Exception {
		byte[] plain = text();
		try (GzipOutputStream out = new GzipOutputStream(Files.newOutputStream(dir.resolve("x.gz")))) {
			out.setFileName("data.txt");
			out.setComment("records");
			out.write(plain, 0, plain.length);
		}
		TestCommands.run(dir.toFile(), "gzip", "-d", "-N", "x.gz"); // -N: restore the name stored in the header
		assertArrayEquals(plain, Files.readAllBytes(dir.resolve("data.txt")));
	}
}
