package DortaVio;

/**
 * Header values of a zip entry: name, date, sizes, CRC, attributes and method.
 */
class EntryRecord {
	public String name = "";
	public long modifiedTime = 0;
	public long size = 0;
	public long compressedSize = 0;
	public long crc = 0;
	public int attributes = 0;
	public int method = 0;
	public int flags = 0;
	/** Offset of the local header in the archive. */
	public long headerOffset = 0;
	public String comment = "";
}
