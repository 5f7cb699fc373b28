package DortaVio;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Index of a zip archive: the entries of its central directory and the file
 * holding them, and the extraction of the entries' data.
 */
class PageFileIndex {

	static final int LOCAL_SIGNATURE = 0x04034b50;
	static final int CENTRAL_SIGNATURE = 0x02014b50;
	static final int END_SIGNATURE = 0x06054b50;

	public List<PageRecord> records = new ArrayList<PageRecord>();
	public List<PageFileDescriptor> files = new ArrayList<PageFileDescriptor>();
	/** The archive comment read from the end record. */
	public String comment = "";

	private RandomAccessArchive input;
	private String archiveName;

	public PageFileIndex(RandomAccessArchive input, String archiveName) {
		this.input = input;
		this.archiveName = archiveName == null ? "" : archiveName;
	}

	/** Reads the central directory. */
	public void load() {
		records.clear();
		files.clear();
		PageFileDescriptor desc = new PageFileDescriptor();
		files.add(desc);
		try {
			long len = input.length();
			if (len == 0) {
				return;
			}
			long end = findEndRecord(len);
			if (end < 0) {
				throw new ArchiveException(101, "The end of central directory record was not found: not a zip archive " + archiveName);
			}
			input.seek(end + 10);
			int count = input.readShortLE();
			input.readIntLE(); // size of the central directory
			long cdOffset = input.readIntLE();
			int commentLength = input.readShortLE();
			if (commentLength > 0) {
				byte[] c = new byte[commentLength];
				input.readFully(c, 0, commentLength);
				comment = decodeName(c, 0);
			}
			input.seek(cdOffset);
			for (int i = 0; i < count; i++) {
				if ((int) input.readIntLE() != CENTRAL_SIGNATURE) {
					throw new ArchiveException(103, "Invalid central directory header of entry " + i + ".");
				}
				PageRecord r = new PageRecord();
				input.readShortLE(); // version made by
				input.readShortLE(); // version needed
				r.flags = input.readShortLE();
				r.method = input.readShortLE();
				int time = input.readShortLE();
				int date = input.readShortLE();
				r.modifiedTime = dosToJavaTime(time, date);
				r.crc = input.readIntLE();
				r.compressedSize = input.readIntLE();
				r.size = input.readIntLE();
				int nameLength = input.readShortLE();
				int extraLength = input.readShortLE();
				int entryCommentLength = input.readShortLE();
				input.readShortLE(); // disk number
				input.readShortLE(); // internal attributes
				long external = input.readIntLE();
				r.headerOffset = input.readIntLE();
				byte[] name = new byte[nameLength];
				input.readFully(name, 0, nameLength);
				r.name = decodeName(name, r.flags);
				r.fileName = r.name;
				input.skip(extraLength);
				if (entryCommentLength > 0) {
					byte[] c = new byte[entryCommentLength];
					input.readFully(c, 0, entryCommentLength);
					r.comment = decodeName(c, r.flags);
				}
				r.attributes = (int) (external & 0xff);
				if (r.name.endsWith("/") || r.name.endsWith("\\")) {
					r.attributes |= 0x10;
				}
				r.compressed = (r.attributes & 0x10) != 0;
				records.add(r);
				desc.pages.add(Integer.valueOf(i));
			}
		}
		catch (IOException e) {
			throw new ArchiveException(e);
		}
	}

	private long findEndRecord(long len) throws IOException {
		int max = (int) Math.min(len, 22 + 65535);
		byte[] tail = new byte[max];
		input.seek(len - max);
		input.readFully(tail, 0, max);
		for (int i = max - 22; i >= 0; i--) {
			if (tail[i] == 0x50 && tail[i + 1] == 0x4b && tail[i + 2] == 0x05 && tail[i + 3] == 0x06) {
				return len - max + i;
			}
		}
		return -1;
	}

	static String decodeName(byte[] b, int flags) {
		if ((flags & 0x800) != 0) {
			return new String(b, Charset.forName("UTF-8"));
		}
		try {
			return new String(b, "Cp437");
		}
		catch (java.io.UnsupportedEncodingException e) {
			return new String(b, Charset.forName("ISO-8859-1"));
		}
	}

	static long dosToJavaTime(int time, int date) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(((date >> 9) & 0x7f) + 1980, ((date >> 5) & 0x0f) - 1, date & 0x1f,
			(time >> 11) & 0x1f, (time >> 5) & 0x3f, (time & 0x1f) * 2);
		return c.getTimeInMillis();
	}

	/** Reads from another archive file (the same archive opened again). */
	public void attach(RandomAccessArchive other) {
		this.input = other;
	}

	public void close() {
		input = null;
	}

	/**
	 * Lists the entries of a file that are to be extracted, in archive order.
	 *
	 * @param desc the file
	 * @param fileNumber its number
	 * @param dirtyPages the receiver telling which entries are wanted
	 * @param includeEmpty also write the empty files (else the caller handles them)
	 * @param pattern when not empty, only the entries whose number is listed in it (comma separated)
	 */
	public static void allocate(PageFileDescriptor desc, int fileNumber, PageMap dirtyPages, boolean includeEmpty, String pattern) {
		desc.number = fileNumber;
		desc.layout = new ArrayList<Integer>();
		for (int i = 0; i < desc.pages.size(); i++) {
			Integer page = desc.pages.get(i);
			if (!dirtyPages.isDirty(page.intValue())) {
				continue;
			}
			if (pattern != null && pattern.length() > 0 && !("," + pattern + ",").contains("," + page + ",")) {
				continue;
			}
			desc.layout.add(page);
		}
		desc.includeEmpty = includeEmpty;
	}

	/**
	 * Decompresses the listed entries from the archive into the writer.
	 *
	 * @param desc the file of the entries
	 * @param layout the entries to extract
	 * @param tempPath directory for temporary files (unused: data is streamed)
	 * @param archive the archive
	 * @param writer receives the data
	 */
	public static void writePages(PageFileDescriptor desc, List<Integer> layout, String tempPath,
		RandomAccessArchive archive, PageWriter writer) {
		byte[] in = new byte[16384];
		byte[] out = new byte[32768];
		try {
			for (int k = 0; k < layout.size(); k++) {
				int page = layout.get(k).intValue();
				PageRecord r = writer.getRecord(page);
				if (!r.hasContent() || r.compressed) {
					if (desc.includeEmpty && !r.compressed) {
						writer.begin(page);
						writer.end(page);
					}
					continue; // else handled as an empty entry by the caller
				}
				if (r.isEncrypted()) {
					throw new ArchiveException(199, "Entry \"" + r.name + "\" is encrypted; encrypted entries are not supported.");
				}
				archive.seek(r.headerOffset);
				if ((int) archive.readIntLE() != LOCAL_SIGNATURE) {
					throw new ArchiveException(103, "Invalid local header of entry \"" + r.name + "\".");
				}
				archive.seek(r.headerOffset + 26);
				int nameLength = archive.readShortLE();
				int extraLength = archive.readShortLE();
				archive.seek(r.headerOffset + 30 + nameLength + extraLength);
				writer.begin(page);
				long left = r.compressedSize;
				if (r.method == 0) {
					while (left > 0) {
						int n = archive.read(in, 0, (int) Math.min(in.length, left));
						if (n <= 0) {
							throw new ArchiveException(127, "Unexpected end of archive in entry \"" + r.name + "\".");
						}
						left -= n;
						writer.write(page, in, 0, n);
					}
				}
				else if (r.method == 8) {
					Inflater inflater = new Inflater(true);
					try {
						while (!inflater.finished()) {
							if (inflater.needsInput()) {
								if (left <= 0) {
									// a final dummy byte lets the raw inflater finish
									inflater.setInput(new byte[1], 0, 1);
								}
								else {
									int n = archive.read(in, 0, (int) Math.min(in.length, left));
									if (n <= 0) {
										throw new ArchiveException(127, "Unexpected end of archive in entry \"" + r.name + "\".");
									}
									left -= n;
									inflater.setInput(in, 0, n);
								}
							}
							int n = inflater.inflate(out);
							if (n > 0) {
								writer.write(page, out, 0, n);
							}
							else if (inflater.needsDictionary()) {
								throw new ArchiveException(127, "Invalid compressed data in entry \"" + r.name + "\".");
							}
						}
					}
					catch (DataFormatException e) {
						throw new ArchiveException(127, "Invalid compressed data in entry \"" + r.name + "\": " + e.getMessage());
					}
					finally {
						inflater.end();
					}
				}
				else {
					throw new ArchiveException(702, "Compression method " + r.method + " of entry \"" + r.name + "\" is not supported.");
				}
				writer.end(page);
			}
		}
		catch (IOException e) {
			throw new ArchiveException(e);
		}
	}
}
