package DortaVio;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file lock that readers share and a writer takes alone. */
class ProcessReaderWriterLockTest {
	@TempDir
	File dir;

	@Test
	void twoThreadsReadAtOnceThenOneWrites() throws Exception {
		ProcessReaderWriterLock lock = new ProcessReaderWriterLock(new File(dir, "data.lock").getPath());
		lock.acquireReadLock(1000);
		Exception[] failure = new Exception[1];
		Thread other = new Thread(() -> {
			try {
				lock.acquireReadLock(1000);
				lock.releaseReadLock();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		other.start();
		other.join();
		lock.releaseReadLock();
		assertNull(failure[0]);
		lock.acquireWriteLock(1000);
		lock.touch();
		lock.releaseWriteLock();
	}
}
