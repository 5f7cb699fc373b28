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

/** Zip archives of ZipArchiver against Debian's Info-ZIP: unzip tests what it writes, and it reads what zip writes. */
class ZipArchiverTest {
	@TempDir
	Path dir;
	byte[] text;
	byte[] random;

	@BeforeEach
	void makeFiles() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 2000; i++) sb.append("line ").append(i).append(" of the text file\n");
		text = sb.toString().getBytes(StandardCharsets.US_ASCII);
		random = new byte[5000]; // incompressible: zip stores it
		new Random(7).nextBytes(random);
		Files.write(dir.resolve("a.txt"), text);
		Files.write(dir.resolve("b.bin"), random);
	}

	private String run(String... cmd) throws Exception {
		return new String(TestCommands.run(dir.toFile(), cmd), StandardCharsets.ISO_8859_1);
	}

	@Test
	void writtenArchivePassesUnzipTest() throws Exception {
		File zip = dir.resolve("out.zip").toFile();
		ZipArchiver archiver = new ZipArchiver(null, new Object());
		archiver.setArchiveName(zip.getPath());
		archiver.addFile(dir.resolve("a.txt").toString(), "a.txt");
		archiver.addFile(dir.resolve("b.bin").toString(), "b.bin");
		archiver.writeArchive();

		assertTrue(run("unzip", "-t", zip.getPath()).contains("No errors detected"));
		assertEquals("a.txt\nb.bin\n", run("unzip", "-Z1", zip.getPath()));
		assertArrayEquals(text, run("unzip", "-p", zip.getPath(), "a.txt").getBytes(StandardCharsets.ISO_8859_1));
		assertArrayEquals(random, run("unzip", "-p", zip.getPath(), "b.bin").getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	void archiveOfZipIsReadBack() throws Exception {
		run("zip", "-q", "in.zip", "a.txt", "b.bin");
		File out = dir.resolve("out").toFile();
		assertTrue(out.mkdir());
		ZipArchiver archiver = new ZipArchiver(null, new Object());
		archiver.setArchiveName(dir.resolve("in.zip").toString());
		archiver.reopenArchive();
		assertEquals(2, archiver.getEntries().size());
		ZipEntryInfo first = (ZipEntryInfo) archiver.getEntries().get(0);
		assertEquals("a.txt", first.getFileName());
		assertEquals(text.length, first.getSize());

		archiver.setTargetDirectory(out.getPath());
		archiver.extractAll();
		assertArrayEquals(text, Files.readAllBytes(out.toPath().resolve("a.txt")));
		assertArrayEquals(random, Files.readAllBytes(out.toPath().resolve("b.bin")));
	}

	@Test
	void packageForwardsNamespaceDeclarationToItsSink() throws Exception {
		java.util.List<String> calls = new java.util.ArrayList<String>();
		DataSink sink = (DataSink) java.lang.reflect.Proxy.newProxyInstance(DataSink.class.getClassLoader(), new Class<?>[] {DataSink.class},
			(proxy, method, args) -> { calls.add(method.getName() + java.util.Arrays.toString(args)); return null; });
		new OpcPackage(sink, null).writeNamespace("w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
		assertEquals("[putProperty[w, http://schemas.openxmlformats.org/wordprocessingml/2006/main]]", calls.toString());
	}
}
