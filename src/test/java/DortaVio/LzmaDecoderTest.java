package DortaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The LZMA decoder reads a .lzma file that xz writes (xz --format=lzma). */
class LzmaDecoderTest {
	@TempDir
	Path dir;

	@Test
	void decodesXzLzmaAlone() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 3000; i++) text.append("row ").append(i % 97).append(", value ").append(i * 31 % 1000).append('\n');
		byte[] plain = text.toString().getBytes(StandardCharsets.US_ASCII);
		Files.write(dir.resolve("data.txt"), plain);
		TestCommands.run(dir.toFile(), "xz", "--format=lzma", "--keep", "data.txt");

		// The .lzma header: properties byte (lc, lp, pb), dictionary size and uncompressed size, little endian.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(dir.resolve("data.txt.lzma"))));
		int props = in.readUnsignedByte();
		int dictSize = Integer.reverseBytes(in.readInt());
		assertEquals(-1L, in.readLong()); // size unknown: the data ends with the end marker

		RangeDecoder range = new RangeDecoder();
		range.setInput(in);
		range.init();
		RingBuffer window = new RingBuffer(dictSize, null);
		LzmaDecoder decoder = new LzmaDecoder(window, range, props % 9, props / 9 % 5, props / 45);
		window.setLimit(dictSize);
		// As in xz's LzmaInputStream: the end marker is a match at distance -1, which the window refuses.
		assertThrows(CorruptedDataException.class, decoder::decode);
		assertEquals(-1, decoder.repDistances[0]);
		byte[] result = new byte[plain.length];
		assertEquals(plain.length, window.drain(result, 0));
		assertArrayEquals(plain, result);
	}
}
