package DortaVio;

import java.io.InputStream;

/**
 * Connects the zip writer to the archiver writing it: archive name and
 * comment, the compression level and source of each entry, the archive bytes
 * when there is no file or stream, and messages and progress.
 */
class ArchiveTransferCallback implements TransferCallback, TransferParams {

	private ZipArchiver archive;

	public ArchiveTransferCallback(ZipArchiver archive) {
		this.archive = archive;
	}

	@Override
	public String getName() {
		return archive.getArchiveName();
	}

	@Override
	public String getDescription() {
		return archive.getComment();
	}

	@Override
	public int getFlags(int index) {
		if (index >= 0 && index < archive.getEntries().size()) {
			int level = ((ArchiveEntry) archive.getEntries().get(index)).getCompressionLevel();
			if (level >= 0) {
				return level;
			}
		}
		int level = archive.getCompressionLevel();
		return level > 0 ? level : 6;
	}

	@Override
	public InputStream openSource(int index, String name) {
		if (index >= 0 && index < archive.getEntries().size()) {
			return archive.openEntryStream(index);
		}
		try {
			return new java.io.FileInputStream(name);
		}
		catch (java.io.FileNotFoundException e) {
			throw new ArchiveException(e);
		}
	}

	@Override
	public void onArchiveBytes(byte[] data, int offset, int length) {
		archive.addBytes(data, offset, length);
	}

	@Override
	public void notifyMessage(int code, String message) {
		archive.raiseWarning(message, code, -1, archive.getArchiveName());
	}

	@Override
	public void notifyProgress(int direction, String localFile, String remoteFile, int bytesTransferred, int percentDone,
			int status, String text, boolean finished) {
		archive.setProcessedSize(archive.getProcessedSize() + bytesTransferred);
		archive.updateProgress(0);
	}
}
