package DortaVio;

import java.io.File;

/**
 * An entry of a zip archive.
 */
class ZipEntryInfo extends ArchiveEntry {

	private int flags = 0;

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/** True when the entry data is encrypted (general purpose flag bit 0). */
	public boolean isEncrypted() {
		return (flags & 1) != 0;
	}

	/**
	 * Takes size, date and directory attribute from the source file before the
	 * entry is written; an entry with a stream keeps its values.
	 */
	public void prepare() {
		if (getInputStream() != null) {
			return;
		}
		File f = new File(getSourcePath());
		if (f.exists()) {
			if (f.isDirectory()) {
				setSize(0);
				setAttributes(getAttributes() | 0x10);
			}
			else {
				setSize(f.length());
			}
			setModifiedTime(f.lastModified());
		}
	}
}
