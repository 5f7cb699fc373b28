package DortaVio;

/**
 * Passes the byte counts of the bzip2 codec of a tar archive on to the archive.
 */
class BzipCallback extends ArchiveCallback {

	public BzipCallback(ArchiveListener listener) {
		super(listener);
	}
}
