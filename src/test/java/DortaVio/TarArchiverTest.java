package DortaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Gzip-compressed tar archives of TarArchiver against GNU tar: tar extracts what it writes, and it reads what tar writes. */
class TarArchiverTest {
	@TempDir
	Path dir;
	byte[] text;
	byte[] random;

	@BeforeEach
	void makeFiles() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 2000; i++) sb.append("line ").append(i).append(" of the text file\n");
		text = sb.toString().getBytes(StandardCharsets.US_ASCII);
		random = new byte[5000];
		new Random(7).nextBytes(random);
		Files.write(dir.resolve("a.txt"), text);
		Files.write(dir.resolve("b.bin"), random);
	}

	private String run(String... cmd) throws Exception {
		return new String(TestCommands.run(dir.toFile(), cmd), StandardCharsets.ISO_8859_1);
	}

	@Test
	void writtenArchiveIsExtractedByTar() throws Exception {
		File tgz = dir.resolve("out.tar.gz").toFile();
		TarArchiver archiver = new TarArchiver(null, new Object());
		archiver.setGzipCompression(true);
		archiver.setArchiveName(tgz.getPath());
		archiver.addFile(dir.resolve("a.txt").toString(), "a.txt");
		archiver.addFile(dir.resolve("b.bin").toString(), "b.bin");
		archiver.writeArchive();

		assertEquals("a.txt\nb.bin\n", run("tar", "-tzf", tgz.getPath()));
		File out = dir.resolve("out").toFile();
		assertTrue(out.mkdir());
		run("tar", "-xzf", tgz.getPath(), "-C", out.getPath());
		assertArrayEquals(text, Files.readAllBytes(out.toPath().resolve("a.txt")));
		assertArrayEquals(random, Files.readAllBytes(out.toPath().resolve("b.bin")));
	}

	@Test
	void archiveOfTarIsReadBack() throws Exception {
		run("tar", "-czf", "in.tar.gz", "a.txt", "b.bin");
		File out = dir.resolve("out").toFile();
		assertTrue(out.mkdir());
		TarArchiver archiver = new TarArchiver(null, new Object());
		archiver.setGzipCompression(true);
		archiver.setArchiveName(dir.resolve("in.tar.gz").toString());
		archiver.loadArchive();
		assertEquals(2, archiver.getEntries().size());
		ArchiveEntry first = (ArchiveEntry) archiver.getEntries().get(0);
		assertEquals("a.txt", first.getFileName());
		assertEquals(text.length, first.getSize());

		archiver.setTargetDirectory(out.getPath());
		archiver.extractAll();
		assertArrayEquals(text, Files.readAllBytes(out.toPath().resolve("a.txt")));
		assertArrayEquals(random, Files.readAllBytes(out.toPath().resolve("b.bin")));
	}

	@Test
	void compressionLevelIsApplied() throws Exception {
		File tgz = dir.resolve("stored.tar.gz").toFile();
		TarArchiver archiver = new TarArchiver(null, new Object());
		archiver.setGzipCompression(true);
		archiver.setCompressionLevel(0);
		archiver.setArchiveName(tgz.getPath());
		archiver.addFile(dir.resolve("a.txt").toString(), "a.txt");
		archiver.writeArchive();
		assertTrue(tgz.length() > text.length, "level 0 stores the data: " + tgz.length());
	}
}
