/*
 * Reads, writes, appends to and deletes from tar archives, optionally wrapped in gzip or bzip2.
 * loadArchive calls readEntries, which for compressed input first inflates into a temporary tar
 * via decompressToTemp, then walks 512-byte headers with readHeader and alignToBlock. Each
 * TarHeader goes into headers and a matching ArchiveEntry into entries at the same index, a
 * pairing that extractEntry and deleteFiles rely on. writeArchive passes each selected entry to
 * writeEntry, which pads data to 512-byte blocks, and then appends extraNullBytes zeros.
 * appendFile and deleteFiles accept only uncompressed archives and reload the entries afterwards.
 */
package DortaVio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class TarArchiver extends ArchiveBase implements
    ArchiveListener, PropertyHolder, ArchiveCloseable {
  // Instance variables
  RandomAccessArchive archiveFile;
  /**
   * Parsed TarHeader objects in archive order, one per real entry, with long-name 'L' headers
   * folded into the following one; index i matches entries index i. Each headerOffset is the start
   * of that entry's data, 512 bytes past its header.
   */
  Vector headers;
  /**
   * When both compression flags are true, gzip takes precedence in writeArchive and
   * decompressToTemp because it is tested first.
   */
  private boolean gzipCompression = false;
  private boolean bzip2Compression = false;
  /**
   * Handed only to Bzip2OutputStream when writing; reading does not use it.
   */
  private int blockSize = 9;
  /**
   * Set by prepareInput for compressed archives, so that openArchiveFile returns at once and
   * isArchiveModified reports false; closeArchive clears it when it closes the file.
   */
  private boolean skipWrite = false;
  private boolean setFilePermissions = false;
  /**
   * Canonical path of the temporary tar that decompressToTemp fills; readEntries and
   * openArchiveFile read from it instead of archiveName when a compression flag is set.
   */
  String tempFilePath = "";

  private String tempPath = "";

  /**
   * Marks that prepareInput has already closed archiveFile, so the next closeArchive skips the
   * close once.
   */
  private boolean needsRefresh = false;
  /**
   * File timestamp recorded in prepareInput; openArchiveFile rereads entries only when the file's
   * current timestamp differs. closeArchive resets it to 0, so after a close any file with a
   * non-zero timestamp counts as changed.
   */
  private long lastModified = 0;
  /**
   * Zero bytes appended after the last entry by writeArchive and appendFile. The default 1024 is
   * two empty 512-byte blocks, which readEntries treats as the end of the archive.
   */
  private int extraNullBytes = 1024;

  /**
   * Read by extractEntry: for a symlink entry, reportError receives true only when this is 0, the
   * value the constructor sets.
   */
  private int symlinkAction ;

  /**
   * Holds an ArchiveException raised by updateProgress inside onBytesWritten or onBytesRead, which
   * cannot throw it; decompressToTemp clears it before decompression and rethrows it afterwards.
   */
  ArchiveException pendingException = null;
  /**
   * Set only while decompressToTemp runs, so flushCompressors can reach the active compressor;
   * null otherwise.
   */
  GzipCompressor gzipCompressor = null;
  Bzip2Compressor bzipCompressor = null;

  /**
   * owner becomes the progress listener only if it implements ProgressListener; cOwner goes to the
   * base class.
   */
  public TarArchiver(Object owner, Object cOwner) {
    super(cOwner);

    if (owner instanceof ProgressListener) {
      this.progressListener = (ProgressListener) owner;
    }

    initialized = true;
    symlinkAction = 0;
  }

  /**
   * Passes written bytes on to the progress events.
   *
   * @param b
   *            An array of bytes that were written.
   * @param offset
   *            Not used.
   * @param len
   *            The number of bytes that were written.
   */
  public void write(byte[] b, int offset, int len) {
    // bytesProcessed is passed unchanged; this method does not add len to it.
    this.notifyProgress(b, len, this.archiveName,
        this.bytesProcessed);
  }

  /**
   * Reads bytes from the current position up to the first zero byte, with no length limit, and
   * decodes them with the configured encoding. read returns 0-255 or -1, so the loop ends on a
   * zero byte or at end of file, and end of file is an error.
   */
  private String readString() throws IOException {
    ByteBuilder buf = new ByteBuilder();
    int i = 0;
    while ((i = this.archiveFile.read()) > 0) {
      buf.append((byte) (i & 0xff));
    }

    if (i == -1) {
      throw new IOException("Expected null character not found.");
    }

    return decodeString(buf.toByteArray());
  }

  /**
   * Reads count bytes at start + offset as an octal number, skipping spaces and zero bytes
   * wherever they occur. Example: the 12 bytes "00000001750 " give 1*512 + 7*64 + 5*8 + 0 = 1000.
   * Any other byte raises error 103 with the header position. This includes the -1 that read
   * returns at end of file, once it is cast to byte.
   */
  private long parseOctal(long start, long offset, int count)
      throws IOException {
    long rc = 0;

    this.archiveFile.seek(start + offset);
    for (int i = 0; i < count; i++) {
      byte d = (byte) this.archiveFile.read();
      if ((d >= '0') && (d <= '7')) {
        rc = (rc * 8) + ((int) d - (int) '0');
      } else if ((d == ' ') || (d == 0)) {
        // ignore
      } else {
        throw new ArchiveException(
            103,
            "A numeric field in the header contains non-numeric data. The file entry starts at pos:"
                + start + ", off=" + offset);
      }
    }
    return rc;
  }

  /**
   * Returns the offset of the header that follows one at pos whose data is size bytes long: 512
   * for the header plus the data, rounded up to a multiple of 512. Example: pos 0 and size 1000
   * give 1512, remainder 488, so 1536. Returns -1 when that offset is at or past the end of the
   * file, which stops the scan in readEntries.
   */
  private long alignToBlock(long pos, long size) throws IOException {
    long p = pos + 512 + size; // start of next block
    long rest = p % 512;
    if (rest != 0) {
      p += 512 - rest;
    }
    if (p >= this.archiveFile.length()) {
      return -1;
    } else {
      return p;
    }
  }

  /**
   * Builds a numeric field meaning zero: spaces, '0' at len-3 and a zero byte last. For len 8 that
   * is five spaces, '0', a space and a zero byte. buildHeader uses it for the owner and group ids.
   */
  private byte[] buildBlankField(int len) {
    byte[] buf = new byte[len];
    for (int i = 0; i < len; i++) {
      buf[i] = (byte) ' ';
    }
    buf[len - 3] = (byte) '0';
    buf[len - 1] = (byte) 0;
    return buf;
  }

  /**
   * Right-aligns the octal digits of num so they end at index len-2, with spaces before them and a
   * space in the last byte. Example: num 1000 with len 12 gives seven spaces, "1750" and a space.
   * More than len-1 digits throws; for len 12 that means values of 8^11 = 2^33 or more, the point
   * where buildHeader switches to formatBase256.
   */
  private byte[] formatOctal(long num, int len) throws IOException {
    byte[] arr = new byte[len];
    for (int n = 0; n < len - 1; n++) {
      arr[n] = 0x20; // spaces
    }
    String s = Long.toOctalString(num);
    arr[len - 1] = (byte) ' ';
    if (s.length() > len - 1) {
      throw new IOException("Value too large");
    }

    System.arraycopy(StringUtils.getBytes(s), 0, arr, len - 1
        - s.length(), s.length());
    return arr;
  }

  /**
   * Lays out the 8-byte checksum field: up to six octal digits right-aligned in bytes 0-5, a zero
   * byte at 6 and a space at 7. Example: 5000 is octal 11610, placed in bytes 1-5 after one
   * leading space.
   */
  private byte[] formatChecksum(long num) throws IOException {
    byte[] arr = new byte[8];
    for (int n = 0; n < 8; n++) {
      arr[n] = ' ';
    }
    arr[6] = (byte) 0;
    String s = Long.toOctalString(num);
    if (s.length() > 6) {
      throw new IOException("Checksum too large");
    }
    System.arraycopy(StringUtils.getBytes(s), 0, arr, 6
        - s.length(), s.length());
    return arr;
  }

  /**
   * Sums the block's bytes as unsigned values and adds 256. buildHeader calls this while the
   * checksum field at 148-155 is still zero, and 256 is what those eight bytes would add as spaces
   * (8 × 32). The result is therefore the sum with that field counted as spaces.
   */
  long computeChecksum(byte[] block) {
    long rc = 0;
    for (int i = 0; i < block.length; i++) {
      rc += block[i] & 0xff;
    }
    return rc + 256;
  }

  /**
   * Builds a 12-byte field: 0x80 and three zero bytes, then n as 8 big-endian bytes in indices
   * 4-11. Example: n = 2^33 puts 0x02 at index 7, with zeros in the other value bytes.
   * hasBase256Marker and readBase256Long read this exact layout back.
   */
  private byte[] formatBase256(long n) {
    byte[] arr = new byte[12];
    arr[0] = (byte) 0x80; // Set highest bit
    arr[1] = (byte) 0;
    arr[2] = (byte) 0;
    arr[3] = (byte) 0;
    for (int i = 0; i < 8; i++) {
      arr[7 + 4 - i] = (byte) (n & 0xff);
      n = n >> 8;
    }
    return arr;
  }

  private byte[] encodeString(String s) {
    if (StringCodec.isEmpty(this.encoding)) {
      return StringUtils.getBytes(s);
    } else {
      return StringCodec.encode(s, this.encoding);
    }
  }



  /**
   * Fills a zeroed 512-byte block: name at 0, mode at 100, owner and group at 108 and 116, size at
   * 124, time at 136, type at 156 and link target at 157, then the checksum at 148. Names and
   * targets may take 99 bytes, so a zero byte can end each 100-byte field; longer ones go to
   * failWith with code 103.
   */
  private byte[] buildHeader(TarHeader h) throws IOException {
    byte[] block = new byte[512];
    for (int i = 0; i < 512; i++) {
      block[i] = 0;
    }

    // file name
    byte[] arr = encodeString(h.name);
    if (arr.length > 99) {
      failWith(103,
          "Compressed name of file is too long for tar header.");
    }
    System.arraycopy(arr, 0, block, 0, arr.length);

    // permissions
    System.arraycopy(h.mode, 0, block, 100, 8);

    // owner & group
    arr = buildBlankField(8);
    System.arraycopy(arr, 0, block, 108, 8);
    arr = buildBlankField(8);
    System.arraycopy(arr, 0, block, 116, 8);

    // file size
    if (h.size >= (1L << 33)) {
      // Sizes of 2^33 or more need more than 11 octal digits and would not fit formatOctal's
      // 12-byte field, so they use the base-256 form.
      arr = formatBase256(h.size);
    } else {
      arr = formatOctal(h.size, 12);
    }
    System.arraycopy(arr, 0, block, 124, 12);

    // last modified
    long tm = h.modTime / 1000;
    // modTime is in milliseconds and the header holds seconds, with the same 2^33 switch to
    // base-256.
    if (tm >= (1L << 33)) {
      arr = formatBase256(tm);
    } else {
      arr = formatOctal(tm, 12);
    }
    System.arraycopy(arr, 0, block, 136, 12);

    // The symlink target is checked first, so an entry with both targets is written as type '2'. A
    // regular file leaves the type byte at zero.
    if (h.linkName.equals("") == false) {
      block[156] = 0x32; // "2"
      arr = encodeString(h.linkName);
      if (arr.length > 99) {
        failWith(103,
            "SymLink name of file is too long for tar header.");
      }
      System.arraycopy(arr, 0, block, 157, arr.length);
    } else if (h.hardLinkName.equals("") == false) {
      block[156] = 0x31; // "1"
      arr = encodeString(h.hardLinkName);
      if (arr.length > 99) {
        failWith(103,
            "HardLink name of file is too long for tar header.");
      }
      System.arraycopy(arr, 0, block, 157, arr.length);
    } else {
      if (h.isDirectory) {
        block[156] = 0x35; // "5"
      }
    }

    // header checksum
    arr = formatChecksum(computeChecksum(block));
    // Placed only after every other field is set, because the sum must cover the finished block
    // with this field still zero.
    System.arraycopy(arr, 0, block, 148, 8);

    return block;
  }

  @Override
  public Vector getEntries() {
    return this.entries;
  }

  @Override
  protected void prepareInput() throws IOException {
    // Compressed archives are read from the temporary tar, so skipWrite makes openArchiveFile
    // return without reopening anything. For a file archive, the open handle is closed and the
    // file's timestamp kept, so openArchiveFile rereads entries only if the file has changed
    // since.
    if (this.gzipCompression || this.bzip2Compression) {
      this.skipWrite = true;
    } else {
      if (this.inputStream == null) {
        this.archiveFile.close();
        this.needsRefresh = true;
        File f = new File(this.archiveName);
        this.lastModified = f.lastModified();
      }
    }
  }

  protected void closeArchive() throws IOException {
    // When prepareInput already closed the file (needsRefresh set without skipWrite), only the
    // flag is cleared; otherwise the file is closed and skipWrite is reset.
    if (this.needsRefresh && (this.skipWrite == false)) {
      this.needsRefresh = false;
    } else {
      this.archiveFile.close();

      this.skipWrite = false;
    }

    this.lastModified = 0;
  }

  @Override
  protected void openArchiveFile() throws IOException, ArchiveException {
    this.needsRefresh = false;
    if (this.skipWrite) {
      return;
    }

    // With a compression flag the temporary tar is opened, otherwise the archive file. Entries are
    // reread only when state is not 1 and the timestamp differs. readEntries opens its own
    // RandomAccessArchive and replaces archiveFile.
    if (this.gzipCompression || this.bzip2Compression || (this.inputStream == null)) {
      File f = new File((this.gzipCompression || this.bzip2Compression) ? this.tempFilePath : this.archiveName);
      this.archiveFile = new RandomAccessArchive(f, "r");

      if (this.state != 1 && this.lastModified != f.lastModified()) {
        try {
          readEntries();
        } catch (IOException ex) {
          this.archiveFile.close();
          throw ex;
        }
      }
    } else {
      // For stream input, the existing archiveFile is reused and rewound to the start.
      this.archiveFile.seek(0);
    }
  }

  public void setInputStream(InputStream i) {
    this.inputStream = i;
  }

  public void setOutputStream(OutputStream o) {
    this.outputStream = o;
  }

  /**
   * Used by appendFile to decide whether the loaded entries may be stale; always false while
   * skipWrite is set.
   */
  private boolean isArchiveModified() throws IOException {
    if (this.skipWrite) {
      return false;
    }

    File f = new File(this.archiveName);
    if (this.lastModified == f.lastModified()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns whether or not the archive is gzip compressed. If this property is true, the backend component compresses the Tarball after it finishes creating it. The resulting file is a .tgz or .tar.gz file.
   */
  public boolean isGzipCompression() {
    return this.gzipCompression;
  }

  /**
   * Sets whether the backend component should GZip the tarball after it's created. If this property is true, the backend component compresses the Tarball after it finishes creating it. The resulting file is a .tgz(or .tar.gz) file. This property is false by default.
   *
   * @param gzip
   *            The value of GzipCompression.
   */
  public void setGzipCompression(boolean gzip) throws ArchiveException {
    if (this.isBusy()) {
      this.failWith(125, "Component is busy.");
    }

    this.gzipCompression = gzip;
  }

  /**
   * Returns whether or not the archive is bzip2 compressed. If this property is true, the backend component compresses the Tarball with bzip2 after it finishes creating it.
   */
  public boolean isBzip2Compression() {
    return this.bzip2Compression;
  }

  /**
   * Sets whether the backend component should Bzip2 the tarball after it's created. If this property is true, the backend component compresses the Tarball with bzip2 after it finishes creating it. This property is false by default.
   *
   * @param bzip2
   *            The value of Bzip2Compression.
   */
  public void setBzip2Compression(boolean bzip2) throws ArchiveException {
    if (this.isBusy()) {
      this.failWith(125, "Component is busy.");
    }

    this.bzip2Compression = bzip2;
  }

  /**
   * Returns the blocksize used when compressing with bzip2.
   */
  public int getBlockSize() {
    return this.blockSize;
  }

  /**
   * Sets the blocksize used when compressing with bzip2.
   *
   * @param value
   *            blocksize to set
   */
  public void setBlockSize(int value) throws ArchiveException {
    if (this.isBusy()) {
      this.failWith(125, "Component is busy.");
    }

    this.blockSize = value;
  }

  /**
   * Returns whether or not the archiver sets file permissions for the uncompressed files. On Systems other than Microsoft Windows, if SetFilePermissions is true the component uncompresses the permissions of a file.
   */
  public boolean getSetFilePermissions() {
    return this.setFilePermissions;
  }

  /**
   * Sets whether or not the archiver sets file permissions for uncompressed files. On Systems other than Microsoft Windows, if SetFilePermissions is true the component uncompresses the permission of a file.
   *
   * @param value
   *            the value of set file permissions.
   */
  public void setSetFilePermissions(boolean value) throws ArchiveException {
    this.setFilePermissions = value;
  }

  /**
   * Writes entry idx to o: a 512-byte header, then for regular files the data and zero padding up
   * to a 512-byte boundary. o may be null, in which case sizes and progress are still computed but
   * nothing is written.
   */
  private void writeEntry(int idx, OutputStream o)
      throws IOException, ArchiveException {
    ArchiveEntry currentEntry = (ArchiveEntry) this.entries.elementAt(idx);

    String fileName = currentEntry.getFileName();

    TarHeader h = new TarHeader();
    h.name = toArchiveName(currentEntry.getEntryName());

    // Link entries get a header only, with size 0 and the current time as the modification time.
    if ((!currentEntry.getSymlinkName().equals(""))
        || (!currentEntry.getHardLinkName().equals(""))) { // link archive entry
      h.size = 0;
      h.modTime = System.currentTimeMillis();

      h.linkName = currentEntry.getSymlinkName();
      h.hardLinkName = currentEntry.getHardLinkName();

      byte[] block = buildHeader(h);

      if (o != null) {
        o.write(block);
      }

      if (this.progressEnabled) {
        this.notifyProgress(block, block.length, this.archiveName,
            this.bytesProcessed);
      }
      return;
    }

    // regular file
    boolean isSkip[] = new boolean[1];
    // The flag is passed to reportSkipped in a one-element array, so that reportSkipped is able to
    // change it before it is tested.
    isSkip[0] = isSkipped(fileName, idx);
    reportSkipped(idx, isSkip);
    if (isSkip[0] == true) {
      return;
    }
    File fileToArchive = new File(fileName);
    InputStream streamSource = currentEntry.getInputStream();
    byte[] mode = currentEntry.getModeBytes();

    if (mode != null) {
      h.mode = mode;
    }
    if (fileToArchive.isDirectory()) {
      h.size = 0;
      h.buildDirectory();
      h.isDirectory = true;
      h.modTime = fileToArchive.lastModified();
    } else {
      // For a supplied stream, the size is whatever available() reports at this moment, and the
      // header records that count.
      if (streamSource != null) {
        h.size = streamSource.available();
        h.modTime = currentEntry.getLastModified();

      } else {
        h.size = fileToArchive.length();
        h.modTime = fileToArchive.lastModified();
      }
    }

    // A negative time would give Long.toOctalString 22 digits and make formatOctal throw, so it is
    // clamped to 0.
    if (h.modTime < 0) {
      h.modTime = 0;
    }

    currentEntry.setSize(h.size);
    currentEntry.setPackedSize(h.size);

    // Checked after the header fields are filled but before anything is written, so a missing file
    // leaves o untouched for this entry.
    if ((streamSource == null) && !fileToArchive.exists()) {
      throw new ArchiveException(111,
          "File not found: " + fileName);
    }

    byte[] block = buildHeader(h);

    if (o != null) {
      o.write(block);
    }

    if (!this.gzipCompression && !this.bzip2Compression) {
      if (this.progressEnabled) {
        this.notifyProgress(block, block.length, this.archiveName,
            this.bytesProcessed);
      }
    }

    // Directories have no data block, so only the header is written.
    if (fileToArchive.isDirectory()) {
      return;
    }
    byte[] buf = new byte[this.bufferSize];
    int numRead = 0;

    int padByte = 0;
    if (streamSource == null) {
      streamSource = new FileInputStream(fileName);
    }
    // The loop also stops on cancel; padding is then computed from the bytes already written.
    while (((numRead = streamSource.read(buf, 0, this.bufferSize)) != (-1))
        && (this.cancelled == false)) {
      this.bytesProcessed += numRead;
      // With progress data off, listeners get counts only; with it on, raw bytes are reported only
      // for uncompressed output.
      if (this.progressEnabled == false) {
        this.notifyProgress(null, 0, this.archiveName,
            this.bytesProcessed);
      } else {
        if (!this.gzipCompression && !this.bzip2Compression) {
          this.notifyProgress(buf, numRead, this.archiveName,
              this.bytesProcessed);
        }
      }
      if (o != null) {
        o.write(buf, 0, numRead);
      }
      // bytes written past the last full block, then the padding still needed
      padByte = (512 - padByte) + numRead;
      padByte = 512 - (padByte % 512);
      this.updateProgress(0);
    }
    streamSource.close();

    // Worked example: reads of 1000 and then 100 bytes give padByte 24, then (512-24)+100 = 588,
    // 588 % 512 = 76, so 436, which matches 1100 total bytes. A total that is a multiple of 512
    // leaves 512, which is reset to 0 here. With no data read, padByte stays 0.
    if (padByte == 512) {
      padByte = 0;
    }
    byte[] pad = new byte[padByte];
    for (int i = 0; i < padByte; i++) {
      pad[i] = 0;
    }
    if (o != null) {
      o.write(pad);
    }

    if (!this.gzipCompression && !this.bzip2Compression) {
      if (this.progressEnabled) {
        this.notifyProgress(pad, padByte,
            this.archiveName, this.bytesProcessed);
      }
    }

    // Only regular files reach this point; links, skipped entries and directories return earlier.
    finishEntry(idx);
  }

  /**
   * Gives the name stored in the gzip header, after normalizeName: "a.tar.gz" and "a.tgz" become
   * "a.tar", any other name gets ".temp.tar" appended, and an empty name becomes "temp.tar".
   */
  private String deriveTempName(String s) {
    if (s.equals("")) {
      return "temp.tar";
    }

    s = normalizeName(s);

    if (s.endsWith(".tar.gz")) {
      s = s.substring(0, s.length() - 3);
    } else if (s.endsWith(".tgz")) {
      s = s.substring(0, s.length() - 4);
      s += ".tar";
    } else {
      s += ".temp.tar";
    }
    return s;
  }

  /**
   * Rebuilds an uncompressed archive without the entries matching pathInArchive. Each entry's byte
   * range, from its header to the next header, is either skipped or copied into a temporary file,
   * which then replaces the archive and is reloaded. Entries matching excludePattern are always
   * kept.
   */
  public void deleteFiles(String pathInArchive) throws ArchiveException {
    if (this.isBusy()) {
      this.failWith(125, "Component is busy.");
    }

    if (this.gzipCompression) {
      this.failWith(122,
          ".tar.gz files cannot be deleted from.");
    }

    if (this.bzip2Compression) {
      this.failWith(122,
          ".bz2 files cannot be deleted from.");
    }

    try {
      this.cancelled = false;
      this.loadArchive();
      this.openArchiveFile();
      this.state = 2;

      File tmp = File.createTempFile("ipwz", "tmp");
      FileOutputStream fo = new FileOutputStream(tmp);
      this.archiveFile.seek(0);

      byte arr[] = new byte[1024];

      for (int i = 0; i < this.entries.size(); i++) {
        int chunk;
        // Both headerOffset values are 512 past their headers, so their difference is the span
        // from one header to the next. Example: offsets 512 and 2048 give a 1536-byte chunk. The
        // last span runs to the end of the file and carries the trailing zero blocks with it.
        if (i == (this.headers.size() - 1)) {
          chunk = (int) (this.archiveFile.length()
              - ((TarHeader) this.headers.get(i)).headerOffset + 512);
        } else {
          chunk = (int) (((TarHeader) this.headers.get(i + 1)).headerOffset - ((TarHeader) this.headers.get(i)).headerOffset);
        }

        ArchiveEntry e = (ArchiveEntry) this.entries.elementAt(i);

        String s1 = e.getEntryName();

        boolean extract = false;
        // Here extract means the entry is dropped from the new archive.
        extract = this.matchesFilter(s1, pathInArchive, false);
        extract = extract && (this.matchesFilter(s1, this.excludePattern, false) == false);// global exclude filter

        if (extract) {
          this.archiveFile.skip(chunk);
        } else {
          int chunkLeft = chunk;

          int arrSize;
          while ((chunkLeft > 0) && (this.cancelled == false)) {
            if (chunkLeft < 1024) {
              arrSize = chunkLeft;
            } else {
              arrSize = 1024;
            }
            this.archiveFile.read(arr, 0, arrSize);
            fo.write(arr, 0, arrSize);
            chunkLeft -= arrSize;
            this.updateProgress(0);
          }
          // On cancel the temporary file is discarded and the original archive is left as it was.
          if (this.cancelled) {
            fo.close();
            tmp.delete();
            this.cancelled = false;
            this.state = 1;
            return;
          }
        }
      }
      fo.close();

      this.closeArchive();

      // The copy is complete at this point because fo has been closed; the original is deleted
      // before the rename.
      new File(this.archiveName).delete();
      tmp.renameTo(new File(this.archiveName));

      this.archiveFile = new RandomAccessArchive(this.archiveName, "r");
      this.state = 1;
      this.loadArchive();

    } catch (IOException ex2) {
      this.handleError(ex2);
    }

  }

  /**
   * Adds one file at the end of an uncompressed archive under newName, overwriting the old
   * trailing zero blocks, then reloads the entries. The name is stored as given, without
   * toArchiveName.
   */
  public void appendFile(String fileName, String newName)
      throws ArchiveException {
    if (this.isBusy()) {
      this.failWith(125, "Component is busy.");
    }

    if (this.gzipCompression) {
      this.failWith(121,
          ".tar.gz files cannot be appended to.");
    }

    if (this.bzip2Compression) {
      this.failWith(121,
          ".bz2 files cannot be appended to.");
    }

    this.cancelled = false;

    try {
      this.bytesProcessed = 0;
      this.totalBytes = (new File(fileName)).length();

      // The append position comes from the last header, so entries are reloaded when none are
      // loaded or when the file has changed.
      if ((this.state != 1) || this.isArchiveModified()) {
        this.loadArchive();
      }

      this.state = 2;
      this.archiveFile = new RandomAccessArchive(this.archiveName, "rw");

      TarHeader h = new TarHeader();
      h.name = newName;
      File f = new File(fileName);
      h.modTime = f.lastModified();
      if (h.modTime < 0) {
        h.modTime = 0;
      }

      if (this.isDirectoryPath(fileName)) {
        h.size = 0;
      } else {
        h.size = f.length();
      }

      if (!(new File(fileName)).exists()) {
        throw new ArchiveException(111,
            "File not found: " + fileName);
      }

      byte[] block = this.buildHeader(h);

      // end of the last entry's data
      long pos = 0;
      if ((this.headers != null) && (this.headers.size() > 0)) {
        TarHeader last = (TarHeader) this.headers.lastElement();
        pos = last.headerOffset + last.size;
      }

      // headerOffset is where the data starts, so the value above is the end of the data. Example:
      // a last header at 512 (headerOffset 1024) with 1000 bytes ends at 2024, which rounds up to
      // 2048. An empty archive starts at 0.
      pos = ((pos + 511) / 512) * 512; // position of the next header
      this.archiveFile.truncate(pos);// set the file size to the new end of the archive
      this.archiveFile.seek(pos);// position where we will write
      this.archiveFile.write(block);

      if (this.progressEnabled) { // Don't want to do a double notifying here.
        this.notifyProgress(block, block.length,
            this.archiveName, this.bytesProcessed);
      }

      // A directory gets only its header and the trailing zero bytes.
      if (this.isDirectoryPath(fileName)) {
        this.archiveFile.write(new byte[this.extraNullBytes]);
        this.closeArchive();
        this.state = 0;
        this.loadArchive();
        return;
      }
      java.io.FileInputStream fo = new java.io.FileInputStream(fileName);

      byte[] buf = new byte[this.bufferSize];
      int numRead = 0;

      while (((numRead = fo.read(buf, 0, this.bufferSize)) != (-1))
          && (this.cancelled == false)) {
        this.bytesProcessed += numRead;
        if (this.progressEnabled) {
          this.notifyProgress(buf, numRead, this.archiveName,
              this.bytesProcessed);
        } else {
          this.notifyProgress(null, 0, this.archiveName,
              this.bytesProcessed);
        }

        this.archiveFile.write(buf, 0, numRead);
        this.updateProgress(0);
      }
      fo.close();

      // Truncating back to pos removes the new header and any data written so far.
      if (this.cancelled) {
        this.archiveFile.truncate(pos);// remove already written portion and footer
        this.closeArchive();
        this.state = 0;
        return;
      }

      // Padding is computed from the file's length. Example: 1000 bytes gives 512 - 488 = 24. The
      // trailing zero bytes follow in the same write.
      int padByte = (int) (512L - (f.length() % 512L));
      if (padByte == 512) {
        padByte = 0;
      }

      byte[] pad = new byte[padByte + this.extraNullBytes];
      for (int i = 0; i < padByte + this.extraNullBytes; i++) {
        pad[i] = 0;
      }

      this.archiveFile.write(pad);
      if (this.progressEnabled) { // Don't want to do a double notifying here.
        this.notifyProgress(pad, padByte, this.archiveName,
            this.bytesProcessed);
      }

      this.closeArchive();

      this.state = 0;
      this.loadArchive();
    } catch (IOException ex2) {
      this.handleError(ex2);
    } finally {
      // Any state other than 1 ends as 0; the 1 left by a successful loadArchive is kept.
      if (this.state != 1) {
        this.state = 0;
      }
    }
  }

  /**
   * Writes the selected entries to outputStream if one is set, else to a new file at archiveName,
   * wrapped in a gzip or bzip2 stream when requested. With no stream and an empty name the target
   * is null, so entries are processed but no bytes are written.
   */
  public void writeArchive() throws ArchiveException {

    if (this.isBusy()) {
      this.failWith(125, "Component is busy.");
    }

    OutputStream stream = null;
    try {
      if (!this.isReady()) {
        return;
      }

      this.state = 2;

      OutputStream outputToUse = null;

      if (this.outputStream != null) {
        outputToUse = this.outputStream; // regardless of this.keepOpen.
      } else {
        outputToUse = (this.archiveName.equals("")) ? null : new FileOutputStream(this.archiveName);
      }

      // The compressor's header is written when output goes to a file or when keepOpen is set.
      if (this.gzipCompression) {
        stream = new GzipOutputStream(outputToUse, this.encoding,
            this.progressEnabled ? this : null);
        ((GzipOutputStream) stream).setFileName(deriveTempName(this.archiveName));
        ((GzipOutputStream) stream).setLevel(this.getCompressionLevel());
        ((GzipOutputStream) stream).setWriteHeader((this.outputStream == null)
            || this.keepOpen);
      } else if (this.bzip2Compression) {
        stream = new Bzip2OutputStream(outputToUse, this.blockSize,
            this.progressEnabled ? this : null);
        ((Bzip2OutputStream) stream).setWriteHeader((this.outputStream == null)
            || this.keepOpen);
      } else {
        stream = outputToUse;
      }

      // Only entries with selected[i] set are written, and writing stops once cancelled is set.
      for (int i = 0; i < this.entries.size(); i++) {
        if ((this.selected[i] == true) && (this.cancelled == false)) {
          this.writeEntry(i, stream);
        }
      }

      // Write the extra null bytes at the end
      if (this.extraNullBytes > 0) {

        byte[] pad = new byte[this.extraNullBytes];
        for (int i = 0; i < this.extraNullBytes; i++) {
          pad[i] = 0;
        }
        if (stream != null) {
          stream.write(pad, 0, this.extraNullBytes);
        }
        if (!this.gzipCompression && !this.bzip2Compression) {
          if (this.progressEnabled) {
            this.notifyProgress(pad, this.extraNullBytes, this.totalSize(), this.bytesProcessed);
          }
        }
      }

      // The stream is closed for compressed output, for a file opened here, or when keepOpen is
      // set; otherwise an uncompressed caller stream is left open.
      if ((this.gzipCompression || this.bzip2Compression || (this.outputStream == null) || this.keepOpen)
          && (stream != null)) {
        stream.close();
      }
    } catch (Exception exc) {
      // The same close rule runs on failure. Close errors are ignored so that handleError receives
      // the original exception.
      try {
        if ((this.gzipCompression || this.bzip2Compression || (this.outputStream == null) || this.keepOpen)
            && (stream != null)) {
          stream.close();
        }
      } catch (Exception ex2) {
      }
      this.handleError(exc);

    } finally {
      // state returns to 0 whether the write succeeded, failed or was cancelled.
      this.state = 0;
    }

    // A cancelled write deletes the partial archive file and the temporary file.
    if (this.cancelled) {
      try {
        new File(this.archiveName).delete();
      } catch (Exception ex2) {
      }
      removeTempFile();
    }
  }

  public void onBytesWritten(long totalWritten, int bytesWritten) {
    // Forwards compressor progress to progressListener as the running total and the chunk size.
    if (this.progressListener != null) {
      this.progressListener.onProgress(null, "", totalWritten,
          bytesWritten);
    }
    try {
      this.updateProgress(0);
    } catch (ArchiveException ce) {
      this.pendingException = ce;
    }
  }

  public void onBytesRead(long totalWritten, int bytesWritten) {
    if (this.progressListener != null) {
      this.progressListener.onProgress(null, "", totalWritten,
          bytesWritten);
    }
    try {
      this.updateProgress(0);
    } catch (ArchiveException ce) {
      this.pendingException = ce;
    }
  }

  /**
   * Creates the file in tempPath when it is set, else in the system's default temporary directory;
   * deleteOnExit removes it when the JVM exits normally.
   */
  private File createTempFile(String prefix, String suffix)
      throws IOException {
    File tf = null;
    if (StringCodec.isEmpty(this.getTempPath())) {
      tf = File.createTempFile(prefix, suffix);
    } else {
      tf = File.createTempFile(prefix, suffix, new File(this.getTempPath()));
    }
    tf.deleteOnExit();
    return tf;
  }

  @Override
  protected void newEntry() {
    this.entries.add(new ArchiveEntry());
  }

  /**
   * Inflates the gzip or bzip2 archive, read from inputStream or from the archive file, into a new
   * temporary file whose path is kept in tempFilePath for readEntries. Errors raised in the
   * progress callbacks during the run surface here through pendingException.
   */
  private void decompressToTemp() throws IOException, ArchiveException {
    this.tempFilePath = createTempFile("tmp", ".tmp").getCanonicalPath();

    this.pendingException = null;

    InputStream isToUse = this.inputStream;

    if (isToUse == null) {
      isToUse = new FileInputStream(this.archiveName);
    }

    if (this.gzipCompression) {
      ArchiveCallback callback = new ArchiveCallback(this);
      this.gzipCompressor = new GzipCompressor(callback, this);
      this.gzipCompressor.setInput(isToUse);
      this.gzipCompressor.start();
      this.gzipCompressor.setOutput(this.tempFilePath);
      this.gzipCompressor.finish();
      this.gzipCompressor.setFileName("");
      this.gzipCompressor = null;
    } else if (this.bzip2Compression) {
      BzipCallback callback = new BzipCallback(this);
      this.bzipCompressor = new Bzip2Compressor(callback, this);
      this.bzipCompressor.setInput(isToUse);
      this.bzipCompressor.start();
      this.bzipCompressor.setOutput(this.tempFilePath);
      this.bzipCompressor.finish();
      this.bzipCompressor.setFileName("");
      this.bzipCompressor = null;
    }

    if (this.pendingException != null) {
      throw this.pendingException;
    }
  }

  /**
   * Uses the given bytes as the archive contents.
   *
   * @param byte_array
   *            An array of bytes containing the archive contents.
   */
  public void readBytes(byte[] byte_array) throws ArchiveException {
    if (this.isBusy()) {
      this.failWith(125, "Component is busy.");
    }
    try {
      this.beginWrite();

      this.resetStreams();

      this.writeBytes(byte_array);
      this.archiveName = "";

    } catch (IOException ex) {
      this.handleError(ex);
    }
  }

  @Override
  public void flushCompressors() throws ArchiveException {
    // Besides the base flush, flushes whichever compressor decompressToTemp has running.
    super.flushCompressors();
    if (this.gzipCompressor != null) {
      this.gzipCompressor.flush();
    }
    if (this.bzipCompressor != null) {
      this.bzipCompressor.flush();
    }
  }

  /**
   * Opens the tar, using the temporary one when compressed, scans headers from offset 0, and
   * rebuilds entries from the result, discarding the old list.
   */
  private void readEntries() throws IOException, ArchiveException {
    String next = null;
    long pos = 0;

    if (this.gzipCompression || this.bzip2Compression) {
      this.decompressToTemp();

      // A cancelled decompression leaves headers and entries as they were.
      if (this.cancelled) {
        return;
      } else {
        this.archiveFile = new RandomAccessArchive(this.tempFilePath, "r");
      }
    } else {
      if (this.inputStream != null) {
        this.archiveFile = new RandomAccessArchive(this.inputStream);
      } else {
        this.archiveFile = new RandomAccessArchive(this.archiveName, "r");
      }
    }

    this.headers = new Vector();

    // An empty file yields no headers and an empty entry list.
    if (this.archiveFile.length() == 0) {
      pos = -1;
    }

    while (pos != -1) {
      TarHeader h = null;
      try {
        h = this.readHeader(pos);
      } catch (ArchiveException sub1) {
        reportError(sub1.getMessage(), sub1.getCode(), this.headers.size(), "");
      }
      if (h == null) {// might be interrupted by blank blocks
        // After a missing or unreadable header, the next 512-byte block is tried once. Two such
        // blocks in a row, as with the trailing zero blocks, end the scan.
        pos = this.alignToBlock(pos, 0);
        if (pos != -1) {
          try {
            h = this.readHeader(pos);
          } catch (ArchiveException sub1) {
            reportError(sub1.getMessage(), sub1.getCode(), this.headers.size(), "");
          }
        }
      }

      if (h == null) {
        break;
      }

      // An 'L' header carries the real name of the next entry. That name is held in next and
      // applied to the following header, and the 'L' header itself is never added to headers.
      if (h.isLongName) {
        next = h.name;
      } else {
        if (!StringCodec.isEmpty(next)) {
          h.name = next;
          next = null;
        }

        this.headers.add(h);
      }
      // The scan moves past the header and its data, including the name data of an 'L' header.
      pos = this.alignToBlock(pos, h.size);
    }

    this.entries.clear();
    // entries is rebuilt one-to-one from headers, converting time from seconds to milliseconds.
    // Tar stores entries uncompressed, so packed size equals size.
    for (int i = 0; i < this.headers.size(); i++) {
      TarHeader h = (TarHeader) this.headers.elementAt(i);
      this.entries.add(new ArchiveEntry());
      ((ArchiveEntry) this.entries.elementAt(i))
          .setLastModified(h.modTime * 1000);
      ((ArchiveEntry) this.entries.elementAt(i)).setFileName(toArchiveName(h.name));
      ((ArchiveEntry) this.entries.elementAt(i))
          .setDisplayName(toDisplayName(h.name));
      ((ArchiveEntry) this.entries.elementAt(i)).setSize(h.size);
      ((ArchiveEntry) this.entries.elementAt(i)).setPackedSize(
          ((ArchiveEntry) this.entries.elementAt(i)).getSize());
      ((ArchiveEntry) this.entries.elementAt(i)).setStatus(0);
      ((ArchiveEntry) this.entries.elementAt(i)).setModeBytes(h.mode);
      ((ArchiveEntry) this.entries.elementAt(i)).setSymlinkName(h.linkName);
      ((ArchiveEntry) this.entries.elementAt(i)).setHardLinkName(h.hardLinkName);
    }
  }


  /**
   * True when the four bytes at pos are 0x80, 0, 0, 0, the marker that formatBase256 writes.
   */
  private boolean hasBase256Marker(long pos) throws IOException {
    this.archiveFile.seek(pos);

    byte b = (byte) this.archiveFile.read();

    if (b != (byte) 0x80) {
      return false;
    }

    b = (byte) this.archiveFile.read();
    if (b != 0) {
      return false;
    }

    b = (byte) this.archiveFile.read();
    if (b != 0) {
      return false;
    }

    b = (byte) this.archiveFile.read();
    if (b != 0) {
      return false;
    }

    return true;
  }

  /**
   * Reads the 8 bytes at pos as a big-endian number, the inverse of the last 8 bytes that
   * formatBase256 writes.
   */
  private long readBase256Long(long pos) throws IOException {
    this.archiveFile.seek(pos);

    long sum = 0;

    for (int i = 0; i < 8; i++) {
      int b = this.archiveFile.read();
      sum = (sum << 8) | b;
    }

    return sum;
  }

  private String decodeString(byte[] buf) {
    if (StringCodec.isEmpty(this.encoding)) {
      return StringUtils.toText(buf);
    } else {
      return StringCodec.decode(buf, this.encoding);
    }
  }


  /**
   * Parses the 512-byte header at pos, returning null when its name is empty, as in a zero block.
   * headerOffset is set to pos + 512, where the entry's data begins.
   */
  private TarHeader readHeader(long pos) throws IOException {
    this.archiveFile.seek(pos);

    TarHeader rc = new TarHeader();
    rc.headerOffset = pos + 512;

    rc.name = this.readString();
    if (rc.name.equals("")) { // not found. bad header
      return null;
    }

    // Base-256 values start with the 4-byte marker, so the number itself is read 4 bytes later.
    if (hasBase256Marker(pos + 124)) {
      rc.size = readBase256Long(pos + 124 + 4);
    } else {
      rc.size = this.parseOctal(pos, 124, 12);
    }

    if (hasBase256Marker(pos + 136)) {
      rc.modTime = readBase256Long(pos + 136 + 4);
    } else {
      rc.modTime = this.parseOctal(pos, 136, 12);
    }

    rc.checksum = this.parseOctal(pos, 148, 8);
    this.archiveFile.seek(pos + 156);
    byte type = this.archiveFile.readByte();

    // Link targets are read from offset 157 up to a zero byte. For link types the mode field is
    // not read, so the TarHeader keeps its default mode.
    if (type == (byte) 0x32) { // "2"
      ByteBuilder buf = new ByteBuilder();
      byte b;
      while ((b = this.archiveFile.readByte()) > 0) {
        buf.append((int) b);
      }
      rc.linkName = decodeString(buf.toByteArray());
    } else if (type == (byte) 0x31) { // "1"
      ByteBuilder buf = new ByteBuilder();
      byte b;
      while ((b = this.archiveFile.readByte()) > 0) {
        buf.append((int) b);
      }
      rc.hardLinkName = decodeString(buf.toByteArray());
    } else {
      rc.isDirectory = (type == (byte) 0x35); // "5"
      rc.isLongName = (type == (byte) 0x4c); // "L";

      this.archiveFile.seek(pos + 100);

      if (this.archiveFile.read(rc.mode, 0, 8) < 8) {
        throw new ArchiveException(103,
            "Unable to read Tar headers.");
      }

      // For an 'L' header the data block holds the long name. Its size counts a final zero byte,
      // so size - 1 bytes are read; for example, size 120 reads 119 bytes.
      if (type == (byte) 0x4c) {
        this.archiveFile.seek(rc.headerOffset);
        byte[] blong = new byte[(int) rc.size - 1];
        if (this.archiveFile.read(blong) > 0) {
          rc.name = decodeString(blong);
        }
      }
    }

    return rc;
  }

  @Override
  public void loadArchive() throws ArchiveException {
    // Validates the source, closes any open archive, then reads the entries with state set to 1
    // and closes the file again. On an I/O error the entry list is emptied and the streams are
    // reset before handleError.
    this.cancelled = false;
    if (this.isBusy()) {
      this.failWith(125, "Component is busy.");
    }

    if ((this.inputStream == null) && this.archiveName.equals("")) {
      this.failWith(119,
          "A valid archive filename must be specified.");
    }

    if ((this.inputStream == null)
        && ((new File(this.archiveName))).exists() == false) {
      this.failWith(119,
          "Archive does not exist. Please specify a valid archive filename.");
    }

    try {
      if (this.archiveFile != null) {
        this.closeArchive();
      }

      // While state stays 1, appendFile skips its reload unless the file changes.
      this.state = 1;
      this.cancelled = false;

      this.readEntries();

      this.closeArchive();

    } catch (IOException ex) {
      this.entries.clear();
      this.resetStreams();
      this.handleError(ex);
    }
  }

  @Override
  protected String applyProperty(PropertyRequest req)
      throws ArchiveException {

    // Handles the tar-specific properties by name: a query returns the current value as text and a
    // set returns "". Any other name goes to the base class. extranullbytes is assigned directly.
    if (req.hasName("setfilepermissions")) {
      if (req.isQuery()) {
        return "" + this.getSetFilePermissions();
      } else {
        this.setSetFilePermissions(req.getBooleanValue());
        return "";
      }
    }
    else if (req.hasName("writetoprogressevent")) {
      if (req.isQuery()) {
        return "" + this.getProgressEvent();
      } else {
        this.setProgressEvent(req.getBooleanValue());
        return "";
      }
    }
    else if (req.hasName("extranullbytes")) {
      if (req.isQuery()) {
        return "" + this.extraNullBytes;
      } else {
        this.extraNullBytes = req.getIntValue();
        return "";
      }
    }
    else if(req.hasName("UseBzip2Compression")) {
      if(req.isQuery()) {
        return "" + this.isBzip2Compression();
      }

      this.setBzip2Compression(req.getBooleanValue());
      return "";
    }
    else if(req.hasName("BlockSize")) {
      if(req.isQuery()) {
        return "" + this.getBlockSize();
      }
      this.setBlockSize(req.getIntValue());
      return "";
    }
    else if(req.hasName("TempPath")) {
      if(req.isQuery()) {
        return "" + this.getTempPath();
      }
      this.setTempPath(req.getStringValue());
      return "";
    } else if (req.hasName("SymlinkAction")){
      if (req.isQuery()){
        return "" + this.getSymlinkAction();
      }
      this.setSymlinkAction(req.getIntValue());
      return "";
    }else if(req.hasName("CompressionLevel")){
      if(req.isQuery()){
        return "" + this.getCompressionLevel();
      }
      this.setCompressionLevel(req.getIntValue());
      return "";
    }
    else {
      return super.applyProperty(req);
    }
  }

   private void applyFilePermissions(int idx) throws ArchiveException {

     // Runs chmod with the entry's permissions and its path under extractDir. On Windows, detected
     // from os.name, it throws error 131 before running anything. A non-zero exit reports up to
     // 200 bytes of chmod's error output as error 131. Any other exception except ArchiveException
     // is reported the same way instead of being thrown.
     if (System.getProperty("os.name").startsWith("Win")) {
       throw new ArchiveException(
               131,
               "Tar permissions are not supported in Microsoft Windows.");
     }

     try {
       Process p = Runtime.getRuntime().exec(new String[] {
               "chmod",
               String.valueOf(((ArchiveEntry) this.entries.elementAt(idx)).getPermissions()),
               toArchiveName(this.extractDir
                       + ((ArchiveEntry) this.entries.elementAt(idx)).getFileName())});
       InputStream errorStream = p.getErrorStream();
       if (p.waitFor() != 0) {
         byte[] buf = new byte[200];
         int numread = errorStream.read(buf);
         if (numread != 0) {
           String error = new String(buf, 0, numread);
           reportError("Unable to set file permissions: " + error,
                   131, idx, ((ArchiveEntry) this.entries
                           .elementAt(idx)).getFileName());
         }
       }
     } catch (Exception exc) {
       if (!(exc instanceof ArchiveException)) {
         reportError("Unable to set file permissions: " + exc.getMessage(),
                 131, idx, ((ArchiveEntry) this.entries.elementAt(idx))
                         .getFileName());
       }
     }
   }

  @Override
  protected void extractEntry(int idx) throws ArchiveException {
    String outFilename;
    // Uses headers and entries at the same index, so both must come from the same readEntries run.
    TarHeader head = (TarHeader) this.headers
        .get(idx);

    if (head.isDirectory) {
      outFilename = this.extractDir + ((ArchiveEntry) this.entries.elementAt(idx)).getFileName();
      File outDir = new File(outFilename);
      outDir.mkdirs();
      // Checks isDirectory rather than the result of mkdirs, because mkdirs also returns false
      // when the directory already exists.
      if (!outDir.isDirectory()) {
        this.failWith(113,
            "Failed to create necessary directories.");
      }
    } else if (head.linkName.length() > 0) {
      // Symlinks are reported with code 134, with the last argument true when symlinkAction is 0;
      // hard links are reported with 135. Neither kind is written to disk here.
      reportError(
          "The current file is a symlink, and extracting symlinked files is not supported on the current platform.",
          134, idx, head.name, this.symlinkAction == 0);
    } else if (head.hardLinkName.length() > 0) {
      reportError(
          "The current file is a hardlink, and extracting hardlinked files is not supported on the current platform.",
          135, idx, head.name);
    } else { // regular file
      // The entry's data is read through TarEntryStream from headerOffset for size bytes; the time
      // passed on is converted from seconds to milliseconds.
      TarEntryStream entryStream = new TarEntryStream(
          this.archiveFile, head.headerOffset, head.size);

      this.writeEntryStream(((ArchiveEntry) this.entries.elementAt(idx)).getFileName(),
              ((ArchiveEntry) this.entries.elementAt(idx)).getEntryName(),
              entryStream, head.modTime * 1000, idx);
    }

    // When setFilePermissions is on, permissions are applied after every kind of entry, including
    // directories and links.
    if (this.setFilePermissions) {
      applyFilePermissions(idx);
    }
  }

  @Override
  protected void resetState() throws IOException {
    // Closes the archive and drops headers, so extractEntry needs a new readEntries run before it
    // is used again.
    if (this.archiveFile != null) {
      this.closeArchive();
    }

    this.headers = null;
  }
  /**
   * Get the tempPath
   *
   * @return Archive's tempPath
   */
  public String getTempPath() {
    return this.tempPath;
  }

  /**
   * Set the tempPath
   *
   * @param tempPath
   *            Archive's tempPath
   */
  public void setTempPath(String tempPath) {
    // Read by createTempFile at its next call; an empty value means the system's default temporary
    // directory.
    this.tempPath = tempPath;
  }

  /**
   * Sets the action taken for symlink entries.
   */
  public void setSymlinkAction(int symlinkAction) {
    this.symlinkAction = symlinkAction;
  }

  /**
   * Returns the action taken for symlink entries.
   */
  public int getSymlinkAction() {
    return this.symlinkAction;
  }

  } // End of the TarArchiver class.
