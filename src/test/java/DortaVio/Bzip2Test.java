package DortaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project's own bzip2 codec (Bzip2OutputStream writing, Bzip2Compressor reading) as TarArchiver uses it,
 * against Debian's bzip2: with 100k blocks the data spans several blocks and has runs longer than 255 bytes.
 */
class Bzip2Test {
	@TempDir
	Path dir;
	byte[] data;

	@BeforeEach
	void makeFile() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < 9000; i++) b.write(("line " + i % 1234 + " of the text file\n").getBytes(StandardCharsets.US_ASCII));
		b.write(new byte[700]); // one run: 255 + 255 + 190 bytes
		byte[] random = new byte[20000];
		new Random(7).nextBytes(random);
		b.write(random);
		data = b.toByteArray();
		Files.write(dir.resolve("a.bin"), data);
	}

	@Test
	void writtenArchiveIsReadByBzip2() throws Exception {
		File tbz = dir.resolve("out.tar.bz2").toFile();
		TarArchiver archiver = new TarArchiver(null, new Object());
		archiver.setBzip2Compression(true);
		archiver.setBlockSize(1);
		archiver.setArchiveName(tbz.getPath());
		archiver.addFile(dir.resolve("a.bin").toString(), "a.bin");
		archiver.writeArchive();

		TestCommands.run(dir.toFile(), "bzip2", "-t", tbz.getPath()); // every block CRC and the stream CRC
		File out = dir.resolve("out").toFile();
		assertTrue(out.mkdir());
		TestCommands.run(dir.toFile(), "tar", "-xjf", tbz.getPath(), "-C", out.getPath());
		assertArrayEquals(data, Files.readAllBytes(out.toPath().resolve("a.bin")));
	}

	@Test
	void archiveOfBzip2IsReadBack() throws Exception {
		TestCommands.run(dir.toFile(), "tar", "-cf", "in.tar", "a.bin");
		TestCommands.run(dir.toFile(), "bzip2", "-1", "in.tar");
		File out = dir.resolve("out").toFile();
		assertTrue(out.mkdir());
		TarArchiver archiver = new TarArchiver(null, new Object());
		archiver.setBzip2Compression(true);
		archiver.setArchiveName(dir.resolve("in.tar.bz2").toString());
		archiver.loadArchive();
		assertEquals(1, archiver.getEntries().size());
		archiver.setTargetDirectory(out.getPath());
		archiver.extractAll();
		assertArrayEquals(data, Files.readAllBytes(out.toPath().resolve("a.bin")));
	}
}
