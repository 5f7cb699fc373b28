package DortaVio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes the decompressed entries of an archive file to the streams the
 * receiver opens for them, checking the CRC of each.
 */
class PageWriter {

	private PageFileDescriptor desc;
	private List<PageRecord> records;
	private PageMap map;
	private OutputStream current = null;
	private Crc32Accumulator crc = new Crc32Accumulator();

	public PageWriter(PageFileDescriptor desc, List<PageRecord> records, PageMap map) {
		this.desc = desc;
		this.records = records;
		this.map = map;
	}

	public PageRecord getRecord(int page) {
		return records.get(page);
	}

	/** Opens the entry. */
	public void begin(int page) {
		crc.reset();
		current = map.openOutputStream(page, false);
	}

	/** Writes decompressed data of the entry. */
	public void write(int page, byte[] b, int off, int len) {
		crc.update(b, off, len);
		if (current != null) {
			try {
				current.write(b, off, len);
			}
			catch (IOException e) {
				throw new ArchiveException(e);
			}
		}
		map.writeData(page, b, off, len);
	}

	/** Closes the entry, checking its CRC. */
	public void end(int page) {
		PageRecord r = records.get(page);
		current = null;
		if ((int) r.crc != crc.getValue() && r.crc != 0) {
			map.closeEntry(page, crc.getValue());
			throw new ArchiveException(127, "The CRC checksum of \"" + r.name + "\" is incorrect.");
		}
		map.closeEntry(page, crc.getValue());
	}

	/** Ends writing the file. */
	public void close() {
		current = null;
		desc.layout.clear();
	}
}
