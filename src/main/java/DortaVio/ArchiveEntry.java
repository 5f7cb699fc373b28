package DortaVio;

import java.io.InputStream;

/**
 * One entry of an archive: names (in the archive and on disk), sizes, dates,
 * attributes and the optional stream supplying its data.
 */
class ArchiveEntry implements Cloneable {

	private String fileName = "";
	private String entryName = "";
	private String displayName = "";
	private String name = null;
	private String path = "";
	private String sourcePath = "";
	private String symlinkName = "";
	private String hardLinkName = "";
	private String archiveComment = "";
	private long size = 0;
	private long packedSize = 0;
	private long lastModified = 0;
	private long crc = 0;
	private int attributes = 0;
	private int compressionLevel = -1;
	private int method = 0;
	private int status = 0;
	private byte[] modeBytes = null;
	private InputStream inputStream = null;

	/** File name of the entry: the name in the archive when reading, the source file when writing. */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName == null ? "" : fileName;
	}

	/** Name stored in the archive header; the file name unless set. */
	public String getEntryName() {
		return entryName.length() > 0 ? entryName : fileName;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName == null ? "" : entryName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName == null ? "" : displayName;
	}

	/** Relative path used when the entry is extracted: the name if set, else the path, else the file name. */
	public String getName() {
		if (name != null) {
			return name;
		}
		return path.length() > 0 ? path : fileName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path == null ? "" : path;
	}

	/** File on disk the entry is read from when it is added; the file name unless set. */
	public String getSourcePath() {
		return sourcePath.length() > 0 ? sourcePath : fileName;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath == null ? "" : sourcePath;
	}

	public String getSymlinkName() {
		return symlinkName;
	}

	public void setSymlinkName(String symlinkName) {
		this.symlinkName = symlinkName == null ? "" : symlinkName;
	}

	public String getHardLinkName() {
		return hardLinkName;
	}

	public void setHardLinkName(String hardLinkName) {
		this.hardLinkName = hardLinkName == null ? "" : hardLinkName;
	}

	public String getArchiveComment() {
		return archiveComment;
	}

	public void setArchiveComment(String archiveComment) {
		this.archiveComment = archiveComment == null ? "" : archiveComment;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getPackedSize() {
		return packedSize;
	}

	public void setPackedSize(long packedSize) {
		this.packedSize = packedSize;
	}

	public long getCompressedSize() {
		return packedSize;
	}

	public void setCompressedSize(long compressedSize) {
		this.packedSize = compressedSize;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getModifiedTime() {
		return lastModified;
	}

	public void setModifiedTime(long modifiedTime) {
		this.lastModified = modifiedTime;
	}

	public long getCrc() {
		return crc;
	}

	public void setCrc(long crc) {
		this.crc = crc;
	}

	public int getAttributes() {
		return attributes;
	}

	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** Eight bytes of the octal tar mode field, or null. */
	public byte[] getModeBytes() {
		return modeBytes;
	}

	public void setModeBytes(byte[] modeBytes) {
		this.modeBytes = modeBytes;
	}

	/** Unix permissions as an octal string (for chmod), from the mode bytes. */
	public String getPermissions() {
		if (modeBytes == null) {
			return "644";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < modeBytes.length; i++) {
			if (modeBytes[i] >= '0' && modeBytes[i] <= '7') {
				sb.append((char) modeBytes[i]);
			}
		}
		String s = sb.toString();
		if (s.length() > 4) {
			s = s.substring(s.length() - 4);
		}
		return s.length() == 0 ? "644" : s;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public boolean isDirectory() {
		String n = getEntryName();
		return n.endsWith("/") || n.endsWith("\\") || (attributes & 0x10) != 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
