package DortaVio;

/**
 * Passes the byte counts of the gzip codec of a tar archive on to the archive.
 */
class ArchiveCallback {

	private ArchiveListener listener;

	public ArchiveCallback(ArchiveListener listener) {
		this.listener = listener;
	}

	public void bytesWritten(long total, int count) {
		listener.onBytesWritten(total, count);
	}

	public void bytesRead(long total, int count) {
		listener.onBytesRead(total, count);
	}
}
