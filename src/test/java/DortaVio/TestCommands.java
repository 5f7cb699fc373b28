package DortaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/** Runs the command line tools the tests compare with (keytool, zip, unzip, xz, 7zz). */
final class TestCommands {
	private TestCommands() {
	}

	/** Runs the command in the directory, asserts it exits with 0 and returns its output (stdout and stderr). */
	static byte[] run(File dir, String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		assertEquals(0, p.waitFor(), String.join(" ", cmd) + "\n" + out.toString("ISO-8859-1"));
		return out.toByteArray();
	}
}
