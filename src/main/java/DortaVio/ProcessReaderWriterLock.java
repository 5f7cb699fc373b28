/*
 * Coordinates reading and writing of one file among threads of this process and other processes by
 * pairing an in-process ReentrantReadWriteLock with a FileChannel lock on the whole file. Callers
 * take a read or write lock with a timeout, work through getFile, then call the matching release
 * method. The static monitor serializes changes to the file lock and reader count across
 * instances. A bare file name is placed under the system temp directory, and an error from opening
 * the file is stored and rethrown by the acquire methods.
 */
package DortaVio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Provides the ability to read and write data to the same file in a multi-process environment.
 */
class ProcessReaderWriterLock {

	// Shared object used to lock resources across all class objects.
	private static Object sharedMonitor = new Object();

	private String filePath;
	private RandomAccessFile file           = null;
	private FileChannel channel        = null;
	/**
	 * Current OS lock on the file: shared while readers hold it, exclusive for a writer, null when
	 * none is held.
	 */
	private FileLock fileLock       = null;
	/**
	 * Count of in-process readers sharing fileLock; the first one takes the lock and the last one
	 * releases it.
	 */
	private int readers = 0;
	private Lock readLock = null;
	private Lock writeLock = null;
	private SqlException initError;

	public ProcessReaderWriterLock(String filePath) {

		// A full path of the file will be required.
		if (new File(filePath).getParent() == null) {

			// Reached only when the path has no parent directory, for example "data.lock", which
			// is joined onto java.io.tmpdir.
			String tempDir = getTempDir();
			filePath = StringUtils.joinPath(tempDir, filePath);
			this.filePath = filePath;

		}
		else
			this.filePath = filePath;

		try {

			this.file    = new RandomAccessFile(filePath, "rw");
			this.channel = this.file.getChannel();

		}
		catch(FileNotFoundException fe) {		
			// The constructor does not throw; channel stays null and the error is returned by
			// getError or thrown by the next acquire call.
			this.initError = new HttpRuntimeException(StringUtils.getErrorMessage(fe));
		}
		

		// Initialize the read-write lock.
		ReentrantReadWriteLock rwlock = new ReentrantReadWriteLock();

		this.readLock = rwlock.readLock();
		this.writeLock = rwlock.writeLock();

	}
	
	
	public SqlException getError() {
		return this.initError;
	}
	

	public void acquireReadLock(int milliseconds) throws SqlException {
	
		if (this.initError != null)
			throw this.initError;
		
		// Ensure current thread has shared lock on object.
		this.readLock.lock();

		// Set when the last attempt hit an overlapping lock; after the loop a non-null value means
		// the wait timed out.
		OverlappingFileLockException ex      = null;
		long                               start   = System.currentTimeMillis();
		long                               stopAt  = start + (long) milliseconds;

		// Wait for lock.
		while (System.currentTimeMillis() < stopAt) {

			synchronized(sharedMonitor) {

				try {

					ex = null;

					if (this.channel != null) {

						// Shared lock on the whole file, taken by the first reader and kept for the others.
						if (this.readers == 0)
							this.fileLock = this.channel.lock(0, Long.MAX_VALUE, true);
						this.readers++;
						break;
					}

				}
				catch (OverlappingFileLockException ew) {
					ex = ew;
				}
				catch (IOException ioe) {
					// The in-process lock is freed before rethrowing so other threads are not left
					// blocked.
					this.readLock.unlock();
					throw new HttpRuntimeException(ioe);
				}
			}
		
			// With a 1000 ms timeout and 100 ms pauses, about ten attempts are made before giving
			// up.
			if (ex != null) {

				// Minimize CPU usage.
				try { Thread.sleep(100); }
				catch (InterruptedException ie) {}

			}

		}
		
		if (ex != null) {
			// No release call will follow a failed acquire, so the in-process lock is freed here.
			this.readLock.unlock();
			throw new SqlException ("ProcessReaderWriterLock", "This operation returned because the timeout period expired.");
		}

	}
	
	
	public void releaseReadLock() throws SqlException {

		synchronized(ProcessReaderWriterLock.sharedMonitor) {
			this.readLock.unlock();
			// The decrement runs under the shared monitor so that only the last reader releases
			// the shared file lock.
			if (--this.readers == 0 && this.fileLock != null) {

				try { this.fileLock.release(); }
				catch(IOException ioe) { throw new HttpRuntimeException(ioe); }
				this.fileLock = null;

			}
		}

	}
	
	
	public void acquireWriteLock(int milliseconds) throws SqlException {

		if (this.initError != null)
			throw this.initError;
		
		// Ensure current thread has exclusive lock on object.
		this.writeLock.lock();

		OverlappingFileLockException ex      = null;
		long                               start   = System.currentTimeMillis();
		long                               stopAt  = start + (long) milliseconds;

		// Wait for lock.
		while (System.currentTimeMillis() < stopAt) {

			synchronized(sharedMonitor) {

				try {

					ex = null;

					if (this.channel != null) {

						// Exclusive lock on the whole file.
						this.fileLock = this.channel.lock(0, Long.MAX_VALUE, false);
						break;
					}

				}
				catch (OverlappingFileLockException ew) {
					ex = ew;
				}
				catch (IOException ioe) {
					this.writeLock.unlock();
					throw new HttpRuntimeException(ioe);
				}
				
			}
			
			if (ex != null) {

				// Minimize CPU usage.
				try { Thread.sleep(100); }
				catch (InterruptedException ie) {}

			}

		}
		
		if (ex != null) {
			this.writeLock.unlock();
			throw new SqlException ("ProcessReaderWriterLock", "This operation returned because the timeout period expired.");
		}

	}
	
	
	public void releaseWriteLock() throws SqlException {

		synchronized(ProcessReaderWriterLock.sharedMonitor) {
			this.writeLock.unlock();
			if (this.fileLock != null) {

				try { this.fileLock.release(); }
				catch(IOException ioe) { throw new HttpRuntimeException(ioe); }
				this.fileLock = null;

			}
		}

	}
	
	
	public void touch() throws SqlException {

		// Requires a valid exclusive lock; a shared lock from readers is rejected.
		if (this.fileLock == null || !this.fileLock.isValid() || this.fileLock.isShared())
			throw new SqlException ("ProcessReaderWriterLock", "This operation was invalid since there's no write lock.");

		// Only the modification time changes; no file contents are written.
		new File(this.filePath).setLastModified(System.currentTimeMillis());

	}
	
	
	public RandomAccessFile getFile() {
		return this.file;
	}

	
	@Override
	protected void finalize() throws Throwable {

		if (this.channel != null)
			this.channel.close();
		if (this.file != null)
			this.file.close();

		super.finalize();
	}

	private static String getTempDir() {

		return System.getProperty("java.io.tmpdir");

	}
	
}
