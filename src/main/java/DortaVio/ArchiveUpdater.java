package DortaVio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Updates a zip archive file: writes a new archive in a temporary file with
 * the kept entries of the old one (copied as they are) and the appended
 * ones, then replaces the archive file with it.
 */
class ArchiveUpdater {

	private RandomAccessArchive source;
	private String comment;
	private PageFileIndex index;
	private TransferWriter writer = null;
	private File tempFile = null;
	private String target = null;
	private TransferParams params = null;
	private String tempPath = "";

	public ArchiveUpdater(RandomAccessArchive source, String comment) {
		this.source = source;
		this.comment = comment == null ? "" : comment;
		this.index = new PageFileIndex(source, "");
		this.index.load();
	}

	private void begin(EntryFilter filter, String tempPath, boolean useSelection) {
		target = source.getPath();
		if (target.length() == 0) {
			target = filter.getArchive().getArchiveName();
		}
		if (target == null || target.length() == 0) {
			throw new ArchiveException(122, "Only archive files can be updated.");
		}
		this.tempPath = tempPath == null ? "" : tempPath;
		params = new ArchiveTransferCallback(filter.getArchive());
		try {
			File dir = this.tempPath.length() > 0 ? new File(this.tempPath)
				: new File(target).getAbsoluteFile().getParentFile();
			tempFile = File.createTempFile("zip", ".tmp", dir);
			writer = new TransferWriter(new RandomAccessFile(tempFile, "rw"), params, this.tempPath);
			for (int i = 0; i < index.records.size(); i++) {
				boolean drop = useSelection ? filter.isSelected(i) : filter.isDeleted(i);
				if (!drop) {
					writer.copyEntry(source, index.records.get(i));
				}
			}
		}
		catch (IOException e) {
			abort();
			throw new ArchiveException(e);
		}
	}

	/** Removes the entries the filter marks as deleted. */
	public void removeEntries(EntryFilter filter, String tempPath) {
		begin(filter, tempPath, false);
		finish();
	}

	/** Rewrites the archive without the entries the filter selects. */
	public void rebuild(EntryFilter filter, String tempPath) {
		begin(filter, tempPath, true);
		finish();
	}

	/** Starts a new archive with the entries not marked as deleted; entries are then appended. */
	public void beginAppend(EntryFilter filter, String tempPath) {
		begin(filter, tempPath, false);
	}

	/**
	 * Appends an entry.
	 *
	 * @param streamReader true when the stream was opened by the archiver (it is closed)
	 * @param entryIndex index of the entry in the archiver
	 * @param name name in the archive
	 * @param attributes DOS attributes
	 * @param in data, null to read the entry's source file
	 * @param size size of the data, -1 if unknown
	 * @param modTime modification time
	 * @param level compression level of the entry (the writer asks the archiver for it)
	 */
	public void appendEntry(boolean streamReader, int entryIndex, String name, int attributes, InputStream in,
		long size, long modTime, int level) throws IOException {
		TransferHandler.newTransfer(writer, tempPath, params, false, entryIndex, name, attributes, in, size, modTime);
	}

	/** Writes the central directory and replaces the archive file with the new archive. */
	public void finish() {
		if (writer == null) {
			return;
		}
		try {
			writer.writeHeader(target, comment, 0);
			writer.close();
			writer = null;
			source.close();
			Files.move(tempFile.toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
			tempFile = null;
		}
		catch (IOException e) {
			abort();
			throw new ArchiveException(e);
		}
	}

	private void abort() {
		if (writer != null) {
			try {
				writer.close();
			}
			catch (ArchiveException e) {
				// already failing
			}
			writer = null;
		}
		if (tempFile != null) {
			tempFile.delete();
			tempFile = null;
		}
	}
}
