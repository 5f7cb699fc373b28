package DortaVio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Vector;
import java.util.zip.Deflater;

/**
 * Writes a zip archive: a local header and the (deflated) data for each entry,
 * then the central directory and the end record. Entries are streamed: the
 * directory for temporary files given to the constructors is not needed.
 */
class TransferWriter {

	private OutputStream out;
	private RandomAccessFile file = null;
	private TransferParams params;
	private long position = 0;
	private Vector entries = new Vector();
	private boolean closed = false;

	public TransferWriter(final RandomAccessFile file, TransferParams params, String path) {
		this.file = file;
		this.params = params;
		try {
			file.setLength(0);
		}
		catch (IOException e) {
			throw new ArchiveException(e);
		}
		this.out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				file.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				file.write(b, off, len);
			}
		};
	}

	public TransferWriter(OutputStream stream, TransferParams params, String path) {
		this.out = stream;
		this.params = params;
	}

	/** The archive bytes go to the parameters' receiver. */
	public TransferWriter(final TransferParams params, String path) {
		this.params = params;
		this.out = new OutputStream() {
			@Override
			public void write(int b) {
				params.onArchiveBytes(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				params.onArchiveBytes(b, off, len);
			}
		};
	}

	private void writeBytes(byte[] b, int off, int len) {
		try {
			out.write(b, off, len);
		}
		catch (IOException e) {
			throw new ArchiveException(e);
		}
		position += len;
	}

	private void writeShort(int v) {
		writeBytes(new byte[] {(byte) v, (byte) (v >> 8)}, 0, 2);
	}

	private void writeInt(long v) {
		writeBytes(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)}, 0, 4);
	}

	static long javaToDosTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time <= 0 ? System.currentTimeMillis() : time);
		int year = c.get(Calendar.YEAR);
		if (year < 1980) {
			return (1 << 21) | (1 << 16);
		}
		return ((long) (year - 1980) << 25) | ((long) (c.get(Calendar.MONTH) + 1) << 21)
			| ((long) c.get(Calendar.DAY_OF_MONTH) << 16) | ((long) c.get(Calendar.HOUR_OF_DAY) << 11)
			| ((long) c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) >> 1);
	}

	private static boolean isAscii(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0x7e) {
				return false;
			}
		}
		return true;
	}

	private void writeLocalHeader(EntryRecord e, byte[] name, long dosTime, boolean descriptor) {
		writeInt(PageFileIndex.LOCAL_SIGNATURE);
		writeShort(20);
		writeShort(e.flags);
		writeShort(e.method);
		writeInt(dosTime);
		writeInt(descriptor ? 0 : e.crc);
		writeInt(descriptor ? 0 : e.compressedSize);
		writeInt(descriptor ? 0 : e.size);
		writeShort(name.length);
		writeShort(0);
		writeBytes(name, 0, name.length);
	}

	/**
	 * Writes an entry: a directory entry, or the data of the entry's stream (or
	 * of its source, opened through the parameters) deflated at the entry's level.
	 * Fills in method, CRC and sizes.
	 */
	public void addEntry(TransferEntry t) throws IOException {
		String name = t.name.replace('\\', '/');
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		InputStream in = t.stream;
		boolean isDirectory = (t.mode & 0x10) != 0 || name.endsWith("/");
		if (!isDirectory && in == null) {
			File f = new File(t.name);
			if (f.isDirectory()) {
				isDirectory = true;
			}
			else {
				in = params.openSource(t.dirFlag, f.getPath());
			}
		}
		if (isDirectory && !name.endsWith("/")) {
			name += "/";
		}
		t.name = name;
		t.attributes = t.mode | (isDirectory ? 0x10 : 0);
		t.modifiedTime = t.modTime;
		t.headerOffset = position;
		t.flags = isAscii(name) ? 0 : 0x800;
		byte[] nameBytes = name.getBytes(Charset.forName((t.flags & 0x800) != 0 ? "UTF-8" : "ISO-8859-1"));
		long dosTime = javaToDosTime(t.modTime);

		if (isDirectory) {
			t.method = 0;
			t.crc = 0;
			t.size = 0;
			t.compressedSize = 0;
			writeLocalHeader(t, nameBytes, dosTime, false);
			entries.add(t);
			return;
		}

		int level = params.getFlags(t.dirFlag);
		if (level < 0 || level > 9) {
			level = 6;
		}
		t.method = 8;
		t.flags |= 0x08; // sizes and CRC follow the data
		writeLocalHeader(t, nameBytes, dosTime, true);

		Crc32Accumulator crc = new Crc32Accumulator();
		Deflater deflater = new Deflater(level, true);
		byte[] buf = new byte[16384];
		byte[] cbuf = new byte[16384];
		long size = 0;
		long csize = 0;
		try {
			int n;
			while ((n = in.read(buf, 0, buf.length)) > 0) {
				crc.update(buf, 0, n);
				size += n;
				deflater.setInput(buf, 0, n);
				while (!deflater.needsInput()) {
					int k = deflater.deflate(cbuf);
					if (k > 0) {
						writeBytes(cbuf, 0, k);
						csize += k;
					}
				}
			}
			deflater.finish();
			while (!deflater.finished()) {
				int k = deflater.deflate(cbuf);
				if (k > 0) {
					writeBytes(cbuf, 0, k);
					csize += k;
				}
			}
		}
		finally {
			deflater.end();
			in.close();
		}
		t.crc = crc.getValue() & 0xffffffffL;
		t.size = size;
		t.compressedSize = csize;
		writeInt(0x08074b50);
		writeInt(t.crc);
		writeInt(csize);
		writeInt(size);
		entries.add(t);
	}

	/** Copies an entry of another zip archive as it is (header and compressed data). */
	public void copyEntry(RandomAccessArchive src, PageRecord r) throws IOException {
		src.seek(r.headerOffset + 26);
		int nameLength = src.readShortLE();
		int extraLength = src.readShortLE();
		long dataLength = r.compressedSize;
		long total = 30 + nameLength + extraLength + dataLength;
		if ((r.flags & 0x08) != 0) {
			src.seek(r.headerOffset + total);
			total += ((int) src.readIntLE() == 0x08074b50) ? 16 : 12;
		}
		src.seek(r.headerOffset);
		TransferEntry t = new TransferEntry();
		t.name = r.name;
		t.flags = r.flags;
		t.method = r.method;
		t.crc = r.crc;
		t.size = r.size;
		t.compressedSize = r.compressedSize;
		t.attributes = r.attributes;
		t.modifiedTime = r.modifiedTime;
		t.modTime = r.modifiedTime;
		t.comment = r.comment;
		t.headerOffset = position;
		byte[] buf = new byte[16384];
		while (total > 0) {
			int n = src.read(buf, 0, (int) Math.min(buf.length, total));
			if (n <= 0) {
				throw new IOException("Unexpected end of archive in entry \"" + r.name + "\".");
			}
			writeBytes(buf, 0, n);
			total -= n;
		}
		entries.add(t);
	}

	/**
	 * Writes the central directory and the end record.
	 *
	 * @param name name of the archive (not stored)
	 * @param comment archive comment
	 * @param flags archive flags (not stored)
	 */
	public void writeHeader(String name, String comment, int flags) {
		long start = position;
		for (int i = 0; i < entries.size(); i++) {
			EntryRecord e = (EntryRecord) entries.get(i);
			byte[] nameBytes = e.name.getBytes(Charset.forName((e.flags & 0x800) != 0 ? "UTF-8" : "ISO-8859-1"));
			byte[] commentBytes = e.comment == null ? new byte[0] : e.comment.getBytes(Charset.forName("UTF-8"));
			writeInt(PageFileIndex.CENTRAL_SIGNATURE);
			writeShort(20);
			writeShort(20);
			writeShort(e.flags);
			writeShort(e.method);
			writeInt(javaToDosTime(e.modifiedTime));
			writeInt(e.crc);
			writeInt(e.compressedSize);
			writeInt(e.size);
			writeShort(nameBytes.length);
			writeShort(0);
			writeShort(commentBytes.length);
			writeShort(0);
			writeShort(0);
			writeInt(e.attributes & 0xff);
			writeInt(e.headerOffset);
			writeBytes(nameBytes, 0, nameBytes.length);
			writeBytes(commentBytes, 0, commentBytes.length);
		}
		long size = position - start;
		byte[] c = comment == null ? new byte[0] : comment.getBytes(Charset.forName("UTF-8"));
		writeInt(PageFileIndex.END_SIGNATURE);
		writeShort(0);
		writeShort(0);
		writeShort(entries.size());
		writeShort(entries.size());
		writeInt(size);
		writeInt(start);
		writeShort(c.length);
		writeBytes(c, 0, c.length);
		flush();
	}

	public void flush() {
		try {
			out.flush();
		}
		catch (IOException e) {
			throw new ArchiveException(e);
		}
	}

	/** Ends the entries written so far: flushes them to the destination. */
	public void finish() {
		flush();
	}

	public int getEntryCount() {
		return entries.size();
	}

	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			if (file != null) {
				file.close();
			}
			else {
				out.close();
			}
		}
		catch (IOException e) {
			throw new ArchiveException(e);
		}
	}
}
