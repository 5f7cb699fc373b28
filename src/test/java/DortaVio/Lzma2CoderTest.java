package DortaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The 7z LZMA2 coders: a raw LZMA2 stream made by xz (--format=raw --lzma2=dict=4KiB) decodes, and our own encoding decodes back. */
class Lzma2CoderTest {
	private static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static final byte[] TEXT = ("The quick brown fox jumps over the lazy dog. "
		+ "The quick brown fox jumps over the lazy dog.").getBytes(StandardCharsets.US_ASCII);
	private static final byte[] XZ_LZMA2 = unhex("e0005800335d002a1a08a2032566f14b78c5a205ff2ee6d9d2201aad34f8e2"
		+ "1de84136fadc0669bb3ce410342709ebb366e3ed374b50ffb3000000");

	private static byte[] code(Coder coder, byte[] input, long outSize) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.setDecoder(0, new DecoderState(new ByteArrayInputStream(input), 0));
		coder.setEncoder(0, new EncoderState(out, outSize));
		coder.code();
		return out.toByteArray();
	}

	@Test
	void decodesXzDataAndItsOwnEncoding() {
		CoderInfo lzma2 = CoderInfo.forId(33L);
		lzma2.properties = new byte[] {0};
		assertArrayEquals(TEXT, code(Coder.createCoder(lzma2, false), XZ_LZMA2, 0));

		StreamCompressor encoder = new StreamCompressor();
		byte[] packed = code(encoder, TEXT, 0);
		lzma2.properties = encoder.getProperties();
		assertArrayEquals(TEXT, code(Coder.createCoder(lzma2, false), packed, 0));
	}
}
