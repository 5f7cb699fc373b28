package DortaVio;

/**
 * Told of the bytes written and read by the compressors of an archive.
 */
interface ArchiveListener {

	void onBytesWritten(long totalWritten, int bytesWritten);

	void onBytesRead(long totalRead, int bytesRead);
}
