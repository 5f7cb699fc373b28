package DortaVio;

/**
 * Values of a tar header block.
 */
class TarHeader {
	public String name = "";
	/** Octal permission field, eight bytes. */
	public byte[] mode = new byte[] {'0', '0', '0', '0', '6', '4', '4', 0};
	public long size = 0;
	/** Modification time: milliseconds when written, seconds when read. */
	public long modTime = 0;
	public long checksum = 0;
	public String linkName = "";
	public String hardLinkName = "";
	public boolean isDirectory = false;
	/** True for a GNU long name block ('L'): its data is the name of the next entry. */
	public boolean isLongName = false;
	/** Offset of the entry data (the block after the header). */
	public long headerOffset = 0;

	/** Sets the permissions of a directory (0755). */
	public void buildDirectory() {
		mode = new byte[] {'0', '0', '0', '0', '7', '5', '5', 0};
	}
}
