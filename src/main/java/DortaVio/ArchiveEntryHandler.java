package DortaVio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Handler of the entries extracted from an archive. Entries without data
 * stream (directories, empty files) are handled through the PageMap calls,
 * which are mapped here onto opening, writing and closing the entry.
 */
interface ArchiveEntryHandler extends PageMap {

	/** Path of the archive the entry comes from. */
	String getArchivePath(int entryIndex);

	/** Keeps the data extracted for a key. */
	void putData(String key, byte[] data);

	byte[] getData(String key);

	@Override
	default boolean isDirty(int entryIndex) {
		return isSelected(entryIndex);
	}

	@Override
	default void setCompressed(int entryIndex, boolean noStream) {
		if (noStream) {
			openOutputStream(entryIndex, true);
		}
	}

	@Override
	default void setData(int entryIndex, byte[] buffer, int offset, int length) {
		OutputStream out = openOutputStream(entryIndex, false);
		if (out != null && length > 0) {
			try {
				out.write(buffer, offset, length);
			}
			catch (IOException e) {
				throw new ArchiveException(e);
			}
		}
		writeData(entryIndex, buffer, offset, length);
	}

	@Override
	default void setSize(int entryIndex, long size) {
		closeEntry(entryIndex, 0);
	}
}
