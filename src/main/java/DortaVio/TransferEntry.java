package DortaVio;

import java.io.InputStream;

/**
 * An entry being written to a zip archive: its source and, once written,
 * the header values.
 */
class TransferEntry extends EntryRecord {
	/** Index of the entry in the archiver. */
	public int dirFlag = 0;
	/** File attributes (DOS). */
	public int mode = 0;
	public boolean active = false;
	public long modTime = 0;
	public InputStream stream = null;
	/** True when the name is taken as given (no wildcard expansion, no trailing separator). */
	public boolean noWildcard = false;
}
