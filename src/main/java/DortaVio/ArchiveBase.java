package DortaVio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the archivers (zip, tar): the list of entries, the archive name and
 * streams, selection and exclusion patterns, extraction settings, progress and
 * the events sent to the owner, and the configuration requests.
 *
 * The state is 0 when idle, 1 when an archive is open and 2 while busy.
 */
abstract class ArchiveBase implements PropertyHolder {

	protected static final byte[] emptyData = new byte[0];
	protected static final byte[] EMPTY_BYTES = emptyData;

	protected Object creator;
	protected ArchiveOwner owner = null;
	protected ProgressListener progressListener = null;

	protected Vector entries = new Vector();
	protected int state = 0;
	protected boolean initialized = false;

	protected String archiveFileName = "";
	protected String archiveName = "";
	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;
	protected boolean closeOutputStream = true;
	protected boolean keepOpen = true;

	protected String extractDir = "";
	protected String excludedFiles = "";
	protected String excludePattern = "";
	protected boolean[] selectedEntries = new boolean[0];
	protected boolean[] selected = new boolean[0];
	protected boolean[] deletionMarks = new boolean[0];
	protected int attributeFilter = 0;

	protected boolean overwrite = false;
	protected boolean preservePaths = true;
	protected boolean restoreFileDates = true;
	protected boolean convertNameCase = false;
	protected boolean streamOutput = false;
	protected boolean ignoreDirectories = false;
	protected boolean progressEnabled = false;
	protected String encoding = "";
	protected int bufferSize = 16384;
	protected int compressionLevel = 6;

	protected long progressPosition = 0;
	protected long progressTotal = 0;
	protected long bytesProcessed = 0;
	protected long totalBytes = 0;
	protected boolean aborted = false;
	protected boolean cancelled = false;
	private int lastPercent = -1;

	protected Hashtable settings = new Hashtable();
	private Vector tempFiles = new Vector();

	protected ArchiveBase(Object creator) {
		this.creator = creator;
	}

	/*------------- Entries --------------*/

	public Vector getEntries() {
		return entries;
	}

	/** Adds an empty entry to the list. */
	protected void addEntry() {
		entries.add(new ArchiveEntry());
	}

	/** Adds an empty entry to the list; subclasses add their own entry type. */
	protected void newEntry() {
		addEntry();
	}

	/**
	 * Adds a file to be archived under the given name.
	 *
	 * @param sourcePath the file on disk
	 * @param nameInArchive the name in the archive, the file name if empty
	 */
	public void addFile(String sourcePath, String nameInArchive) {
		newEntry();
		ArchiveEntry e = (ArchiveEntry) entries.lastElement();
		e.setFileName(sourcePath);
		e.setSourcePath(sourcePath);
		e.setEntryName((nameInArchive == null || nameInArchive.length() == 0) ? new File(sourcePath).getName() : nameInArchive);
	}

	/** Sets the number of entries, adding empty entries or dropping the last ones. */
	public void setEntryCount(int count) {
		while (entries.size() > count) {
			entries.removeElementAt(entries.size() - 1);
		}
		while (entries.size() < count) {
			newEntry();
		}
	}

	/*------------- Archive --------------*/

	public String getArchiveName() {
		return archiveFileName;
	}

	public void setArchiveName(String name) throws ArchiveException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}
		if (name == null) {
			name = "";
		}
		try {
			closeStreams();
			resetState();
		}
		catch (IOException e) {
			handleException(e);
		}
		entries.clear();
		state = 0;
		archiveFileName = name;
		archiveName = name;
		inputStream = null;
	}

	public void setArchiveStream(InputStream in) {
		inputStream = in;
	}

	public void setArchiveOutputStream(OutputStream out, boolean close) {
		outputStream = out;
		closeOutputStream = close;
		keepOpen = close;
	}

	/** Removes all entries and closes the archive. */
	public void clearArchive() throws ArchiveException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}
		try {
			closeStreams();
			resetState();
		}
		catch (IOException e) {
			handleException(e);
		}
		entries.clear();
		state = 0;
		archiveFileName = "";
		archiveName = "";
		inputStream = null;
		outputStream = null;
	}

	/** Opens the archive and reads its entries. */
	public void loadArchive() throws ArchiveException {
		reopenArchive();
	}

	/** Opens the archive again and reads its entries. */
	public void reopenArchive() throws ArchiveException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}
		try {
			state = 1;
			openArchiveFile();
		}
		catch (IOException e) {
			entries.clear();
			state = 0;
			handleException(e);
		}
	}

	/*------------- Hooks of the subclasses --------------*/

	/** Called after entries were extracted: releases or keeps the opened archive for the next operation. */
	protected void prepareInput() throws IOException {
		flushUpdates();
	}

	/** Opens the archive file for reading. */
	protected void openArchiveFile() throws IOException, ArchiveException {
	}

	/** Prepares the archive for writing the extracted entries. */
	protected void prepareWriter() throws IOException, ArchiveException {
	}

	/** Closes what prepareWriter opened. */
	protected void finishWriter() throws IOException {
	}

	/** Writes pending updates of the archive. */
	protected void flushUpdates() throws IOException {
	}

	/** Resets the state of the open archive; subclasses close their files. */
	protected <X extends Exception> void resetState() throws X {
		state = 0;
	}

	/** Closes the archive input stream and, when owned, the output stream. */
	protected void closeStreams() throws IOException {
		if (inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
		if (outputStream != null && closeOutputStream) {
			outputStream.close();
		}
		outputStream = null;
	}

	/** Drops the archive streams, ignoring errors. */
	protected void resetStreams() {
		try {
			closeStreams();
		}
		catch (IOException e) {
			inputStream = null;
			outputStream = null;
		}
	}

	/** Uses the given bytes as the archive content. */
	protected void writeBytes(byte[] bytes) throws IOException {
		inputStream = new ByteArrayInputStream(bytes == null ? emptyData : bytes);
	}

	/** Flushes the pending progress of the compressors. */
	public void flushCompressors() throws ArchiveException {
		updateProgress(0);
	}

	/** Sets flags of the entries; the base class keeps none. */
	protected void setEntryFlags(int flags) throws ArchiveException {
		attributeFilter = flags;
	}

	/*------------- Writing --------------*/

	/**
	 * Prepares writing: checks that the component is idle and that there is a
	 * destination, selects the entries not excluded and computes the total size.
	 *
	 * @return false when there is nothing to write
	 */
	protected boolean beginWrite() throws ArchiveException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}
		if (outputStream == null && archiveFileName.equals("") && archiveName.equals("")) {
			raiseError(119, "A valid archive filename must be specified.");
		}
		aborted = false;
		cancelled = false;
		int n = entries.size();
		selectedEntries = new boolean[n];
		long total = 0;
		for (int i = 0; i < n; i++) {
			ArchiveEntry e = (ArchiveEntry) entries.get(i);
			boolean sel = !matchesPattern(e.getEntryName(), excludedFiles, false)
				&& !matchesPattern(e.getEntryName(), excludePattern, false);
			selectedEntries[i] = sel;
			if (sel) {
				if (e.getInputStream() != null) {
					try {
						total += e.getInputStream().available();
					}
					catch (IOException ex) {
						handleException(ex);
					}
				}
				else {
					total += new File(e.getSourcePath()).length();
				}
			}
		}
		selected = selectedEntries;
		progressPosition = 0;
		progressTotal = total;
		bytesProcessed = 0;
		totalBytes = 0;
		lastPercent = -1;
		return true;
	}

	protected boolean isReady() throws ArchiveException {
		return beginWrite();
	}

	/** Opens a source file for reading. */
	protected InputStream openFileStream(File f, boolean buffered) throws IOException {
		InputStream in = new FileInputStream(f);
		return buffered ? new java.io.BufferedInputStream(in, bufferSize) : in;
	}

	/** True when the path exists but is neither a regular file nor a directory (a pipe or device): it is read as a stream. */
	protected boolean needsStreamReader(String path) {
		File f = new File(path);
		return f.exists() && !f.isFile() && !f.isDirectory();
	}

	/** True when the source of the entry is excluded or filtered by attributes. */
	protected boolean shouldSkip(String sourcePath, int index) {
		if (matchesPattern(sourcePath, excludedFiles, false) || matchesPattern(sourcePath, excludePattern, false)) {
			return true;
		}
		if (index >= 0 && index < entries.size() && attributeFilter != 0) {
			return (((ArchiveEntry) entries.get(index)).getAttributes() & attributeFilter) != 0;
		}
		return false;
	}

	protected boolean isSkipped(String sourcePath, int index) {
		return shouldSkip(sourcePath, index);
	}

	/** True when the entry was marked for deletion. */
	protected boolean isMarkedForDeletion(int index) {
		return index < deletionMarks.length && deletionMarks[index];
	}

	public void markForDeletion(int index, boolean delete) {
		if (deletionMarks.length < entries.size()) {
			boolean[] nm = new boolean[entries.size()];
			System.arraycopy(deletionMarks, 0, nm, 0, deletionMarks.length);
			deletionMarks = nm;
		}
		deletionMarks[index] = delete;
	}

	protected void removeTempFile() {
		for (int i = 0; i < tempFiles.size(); i++) {
			new File((String) tempFiles.get(i)).delete();
		}
		tempFiles.clear();
	}

	protected void registerTempFile(String path) {
		tempFiles.add(path);
	}

	/*------------- Extraction --------------*/

	/** Extracts all entries. */
	public void extractAll() throws ArchiveException {
		extractMatching(null);
	}

	/** Extracts the entries matching the pattern. */
	public void extractSelected(String pattern) throws ArchiveException {
		extractMatching(pattern);
	}

	private void extractMatching(String pattern) throws ArchiveException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}
		aborted = false;
		cancelled = false;
		if (state != 1) {
			loadArchive();
		}
		try {
			openArchiveFile();
			state = 2;
			bytesProcessed = 0;
			totalBytes = 0;
			lastPercent = -1;
			boolean[] sel = new boolean[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				ArchiveEntry e = (ArchiveEntry) entries.get(i);
				sel[i] = (pattern == null || matchesPattern(e.getEntryName(), pattern, false))
					&& !matchesPattern(e.getEntryName(), excludedFiles, false)
					&& !matchesPattern(e.getEntryName(), excludePattern, false)
					&& (attributeFilter == 0 || (e.getAttributes() & attributeFilter) == 0);
				if (sel[i]) {
					totalBytes += e.getSize();
				}
			}
			for (int i = 0; i < entries.size() && !aborted && !cancelled; i++) {
				if (!sel[i]) {
					continue;
				}
				boolean[] skip = new boolean[] {false};
				fireBeginFile(i, skip);
				if (skip[0]) {
					continue;
				}
				extractEntry(i);
				fireEndFile(i);
			}
			prepareInput();
			finishWriter();
		}
		catch (IOException e) {
			handleException(e);
		}
		finally {
			state = 1;
		}
	}

	/** Extracts one entry; the base class copies the stream the entry holds. */
	protected void extractEntry(int index) throws ArchiveException {
		ArchiveEntry e = (ArchiveEntry) entries.get(index);
		if (e.getInputStream() == null) {
			raiseError(111, "File not found: " + e.getEntryName());
		}
		writeEntryStream(e.getFileName(), e.getEntryName(), e.getInputStream(), e.getLastModified(), index);
	}

	/**
	 * Writes the data of an entry to its target file (or to the data events when
	 * the output is streamed), sets the file date and sends the progress.
	 */
	protected void writeEntryStream(String fileName, String entryName, InputStream in, long modTime, int index)
		throws ArchiveException {
		OutputStream out = null;
		File target = null;
		try {
			if (!streamOutput) {
				String path = preservePaths ? extractDir + fileName : extractDir + new File(fileName).getName();
				if (convertNameCase) {
					path = convertNameCase(path);
				}
				String base = new File(extractDir.length() == 0 ? "." : extractDir).getCanonicalPath();
				String prefix = base.endsWith(File.separator) ? base : base + File.separator;
				if (!new File(path).getCanonicalPath().startsWith(prefix)) {
					in.close();
					throw new IOException("Entry is outside the extraction directory: " + entryName);
				}
				String[] name = new String[] {path};
				if (!confirmOverwrite(name, index, false)) {
					in.close();
					return;
				}
				target = new File(name[0]);
				File parent = target.getAbsoluteFile().getParentFile();
				if (parent != null && !parent.exists() && !parent.mkdirs()) {
					raiseError(113, "Failed to create necessary directories.");
				}
				out = new FileOutputStream(target);
			}
			byte[] buf = new byte[bufferSize];
			int n;
			while (!aborted && !cancelled && (n = in.read(buf, 0, buf.length)) > 0) {
				if (out != null) {
					out.write(buf, 0, n);
				}
				bytesProcessed += n;
				if (streamOutput || progressEnabled) {
					fireDataEvent(buf, n, entryName, bytesProcessed);
				}
				updateProgress(0);
			}
			in.close();
			if (out != null) {
				out.close();
				out = null;
				if (restoreFileDates && modTime > 0) {
					if (!target.setLastModified(modTime)) {
						raiseWarning("Unable to set file date.", 128, index, fileName);
					}
				}
			}
		}
		catch (IOException e) {
			handleException(e);
		}
		finally {
			if (out != null) {
				try {
					out.close();
				}
				catch (IOException e) {
					// already failing
				}
			}
		}
	}

	/**
	 * Asks whether the file may be written: an existing file is overwritten
	 * only if Overwrite is set or the owner allows it.
	 *
	 * @param fileName the target file, may be changed by the owner
	 * @param index entry index
	 * @param isDirectory true for a directory entry
	 * @return true to write the file
	 */
	public boolean confirmOverwrite(String[] fileName, int index, boolean isDirectory) throws IOException {
		File f = new File(fileName[0]);
		if (!f.exists() || isDirectory) {
			File parent = f.getAbsoluteFile().getParentFile();
			if (!isDirectory && parent != null && !parent.exists() && !parent.mkdirs()) {
				raiseError(113, "Failed to create necessary directories.");
			}
			return true;
		}
		boolean[] ow = new boolean[] {overwrite};
		fireOverwrite(fileName, ow);
		if (!ow[0]) {
			fireError("File \"" + fileName[0] + "\" exists and Overwrite is set to false.", 8, index, fileName[0]);
			return false;
		}
		if (!f.canWrite()) {
			throw new IOException("Cannot overwrite read-only file " + fileName[0]);
		}
		return true;
	}

	/** Applies the DOS attributes of an entry to an extracted file (read-only). */
	public void applyFileAttributes(File f, int attributes) throws IOException {
		if ((attributes & 0x01) != 0 && f.exists()) {
			if (!f.setReadOnly()) {
				throw new IOException("Unable to set the attributes of " + f.getPath());
			}
		}
	}

	/*------------- Names and patterns --------------*/

	/**
	 * Matches a name against one or more wildcard patterns ('*' and '?'),
	 * separated by '|'. An empty pattern matches nothing.
	 */
	protected boolean matchesPattern(String name, String pattern, boolean caseSensitive) {
		if (name == null || pattern == null || pattern.length() == 0) {
			return false;
		}
		String n = name.replace('\\', '/');
		String[] parts = pattern.split("\\|");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim().replace('\\', '/');
			if (p.length() == 0) {
				continue;
			}
			if (caseSensitive ? wildcard(n, 0, p, 0) : wildcard(n.toLowerCase(), 0, p.toLowerCase(), 0)) {
				return true;
			}
		}
		return false;
	}

	protected boolean matchesFilter(String name, String pattern, boolean caseSensitive) {
		return matchesPattern(name, pattern, caseSensitive);
	}

	private static boolean wildcard(String s, int si, String p, int pi) {
		while (pi < p.length()) {
			char c = p.charAt(pi);
			if (c == '*') {
				for (int k = si; k <= s.length(); k++) {
					if (wildcard(s, k, p, pi + 1)) {
						return true;
					}
				}
				return false;
			}
			if (si >= s.length() || (c != '?' && c != s.charAt(si))) {
				return false;
			}
			si++;
			pi++;
		}
		return si == s.length();
	}

	/** The name as stored in an archive: '/' separators. */
	protected String getFileNamePart(String name) {
		return name.replace('\\', '/');
	}

	/** The name as a relative path on this file system. */
	protected String getPathPart(String name) {
		return name.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	protected String toArchiveName(String name) {
		return name == null ? "" : name.replace('\\', '/');
	}

	protected String toDisplayName(String name) {
		return getPathPart(name == null ? "" : name);
	}

	/** The file name part of a path. */
	protected String normalizeName(String name) {
		return new File(name).getName();
	}

	protected boolean isDirectoryPath(String path) {
		return new File(path).isDirectory();
	}

	/** Changes the case of a name to the usual case of the file system (lower case on Windows). */
	public String convertNameCase(String name) {
		if (File.separatorChar == '\\') {
			return name.toLowerCase();
		}
		return name;
	}

	/*------------- Progress and events --------------*/

	/** Sends the progress to the owner; the owner may abort the operation. */
	public void updateProgress(int extra) throws ArchiveException {
		long pos = progressPosition + bytesProcessed + extra;
		long total = progressTotal + totalBytes;
		int percent = total <= 0 ? 0 : (int) (pos * 100 / total);
		if (percent > 100) {
			percent = 100;
		}
		if (percent == lastPercent) {
			return;
		}
		lastPercent = percent;
		if (owner != null) {
			boolean[] cancel = new boolean[] {false};
			owner.onProgress(state == 2 ? "Processing" : "Reading", percent, -1, archiveFileName, cancel);
			if (cancel[0]) {
				aborted = true;
				cancelled = true;
			}
		}
	}

	/** Progress reported by a compressor. */
	public void reportProgress(long total, int count) {
		bytesProcessed = total;
		updateProgress(0);
	}

	/** Passes the written bytes on to the data event. */
	public void write(byte[] data, int offset, int length) {
		byte[] b = data;
		if (data != null && offset != 0) {
			b = new byte[length];
			System.arraycopy(data, offset, b, 0, length);
		}
		fireDataEvent(b, length, archiveFileName, progressPosition + bytesProcessed);
	}

	protected void fireDataEvent(byte[] data, int length, String fileName, long position) {
		if (owner != null) {
			owner.onData(data == null ? emptyData : data, fileName, position, length);
		}
	}

	protected void notifyProgress(byte[] data, int length, String fileName, long position) {
		fireDataEvent(data, length, fileName, position);
		if (progressListener != null) {
			progressListener.onProgress(data, fileName, position, length);
		}
	}

	protected void notifyProgress(byte[] data, int length, long total, long position) {
		notifyProgress(data, length, archiveName, position);
	}

	protected void fireBeginFile(int index, boolean[] skip) {
		if (owner != null) {
			owner.onFlags(index, skip);
		}
	}

	protected void reportSkipped(int index, boolean[] skip) {
		fireBeginFile(index, skip);
	}

	public void notifyEntry(int index, boolean[] skip) {
		fireBeginFile(index, skip);
	}

	protected void fireEndFile(int index) {
		if (owner != null) {
			owner.onMode(index);
		}
	}

	protected void finishEntry(int index) {
		fireEndFile(index);
	}

	public void entryFinished(int index) {
		fireEndFile(index);
	}

	/** An entry's target file is about to be written. */
	public void notifyFile(String fileName) {
		if (owner != null) {
			owner.onProgress("Extracting", -1, -1, fileName, new boolean[] {false});
		}
	}

	protected void fireOverwrite(String[] fileName, boolean[] overwrite) {
		if (owner != null) {
			owner.onColumns(fileName, overwrite);
		}
	}

	/** Sends an error for an entry to the owner; without owner the error is thrown. */
	protected void fireError(String message, int code, int index, String fileName) {
		if (owner == null) {
			throw new ArchiveException(code, message);
		}
		owner.onFileList(index, new String[] {String.valueOf(code), message, fileName});
	}

	protected void reportError(String message, int code, int index, String fileName) {
		fireError(message, code, index, fileName);
	}

	protected void reportError(String message, int code, int index, String fileName, boolean ignore) {
		if (ignore) {
			raiseWarning(message, code, index, fileName);
		}
		else {
			fireError(message, code, index, fileName);
		}
	}

	/** Sends a warning to the owner; never thrown. */
	public void raiseWarning(String message, int code, int index, String fileName) {
		if (owner != null) {
			owner.onFileList(index, new String[] {String.valueOf(code), message, fileName});
		}
	}

	/*------------- Errors --------------*/

	public void raiseError(int code, String message) throws ArchiveException {
		throw new ArchiveException(code, message);
	}

	protected void failWith(int code, String message) throws ArchiveException {
		raiseError(code, message);
	}

	protected void handleException(IOException e) throws ArchiveException {
		state = state == 2 ? 1 : state;
		throw new ArchiveException(e);
	}

	protected void handleException(Exception e) throws ArchiveException {
		if (e instanceof ArchiveException) {
			throw (ArchiveException) e;
		}
		state = state == 2 ? 1 : state;
		throw new ArchiveException(e);
	}

	protected void handleError(IOException e) throws ArchiveException {
		handleException(e);
	}

	protected void handleError(Exception e) throws ArchiveException {
		handleException(e);
	}

	/*------------- Configuration --------------*/

	/**
	 * Gets or sets a configuration setting: "Name" returns the value,
	 * "Name=Value" sets it.
	 */
	public String config(String setting) throws ArchiveException {
		return handleProperty(new PropertyRequest(setting));
	}

	protected String handleProperty(PropertyRequest request) throws ArchiveException {
		return applyProperty(request);
	}

	protected String applyProperty(PropertyRequest req) throws ArchiveException {
		if (req.matches("Encoding")) {
			if (req.isGet()) {
				return encoding;
			}
			encoding = req.getStringValue();
		}
		else if (req.matches("BufferSize")) {
			if (req.isGet()) {
				return "" + bufferSize;
			}
			setBufferSize(req.getIntValue());
		}
		else if (req.matches("Overwrite")) {
			if (req.isGet()) {
				return "" + overwrite;
			}
			overwrite = req.getBooleanValue();
		}
		else if (req.matches("ExtractToPath")) {
			if (req.isGet()) {
				return extractDir;
			}
			setTargetDirectory(req.getStringValue());
		}
		else if (req.matches("ExcludedFiles")) {
			if (req.isGet()) {
				return excludedFiles;
			}
			setExcludedFiles(req.getStringValue());
		}
		else if (req.matches("PreservePaths")) {
			if (req.isGet()) {
				return "" + preservePaths;
			}
			preservePaths = req.getBooleanValue();
		}
		else if (req.matches("RestoreFileDates")) {
			if (req.isGet()) {
				return "" + restoreFileDates;
			}
			restoreFileDates = req.getBooleanValue();
		}
		else if (req.matches("ConvertNameCase")) {
			if (req.isGet()) {
				return "" + convertNameCase;
			}
			convertNameCase = req.getBooleanValue();
		}
		else if (req.matches("ExtractToStream")) {
			if (req.isGet()) {
				return "" + streamOutput;
			}
			streamOutput = req.getBooleanValue();
		}
		else if (req.matches("IgnoreDirectoryEntries")) {
			if (req.isGet()) {
				return "" + ignoreDirectories;
			}
			ignoreDirectories = req.getBooleanValue();
		}
		else if (req.matches("ExcludedAttributes")) {
			if (req.isGet()) {
				return "" + attributeFilter;
			}
			setEntryFlags(req.getIntValue());
		}
		else if (req.matches("CloseStreamAfterCompression")) {
			if (req.isGet()) {
				return "" + closeOutputStream;
			}
			closeOutputStream = req.getBooleanValue();
			keepOpen = closeOutputStream;
		}
		else {
			raiseError(201, "Unknown configuration setting: " + req.getName());
		}
		settings.put(req.getName().toLowerCase(), req.getStringValue());
		return "";
	}

	/** The settings set through config, to copy them to another archiver. */
	public Hashtable getSettings() {
		return settings;
	}

	public void setSettings(Hashtable values) throws ArchiveException {
		java.util.Enumeration keys = values.keys();
		while (keys.hasMoreElements()) {
			String k = (String) keys.nextElement();
			config(k + "=" + values.get(k));
		}
	}

	/*------------- Properties --------------*/

	public boolean isBusy() {
		return state == 2;
	}

	public boolean isAborted() {
		return aborted || cancelled;
	}

	public void abort() {
		aborted = true;
		cancelled = true;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int size) throws ArchiveException {
		if (size <= 0) {
			raiseError(201, "Invalid buffer size.");
		}
		bufferSize = size;
	}

	public int getCompressionLevel() {
		return compressionLevel;
	}

	public void setCompressionLevel(int level) {
		compressionLevel = level;
	}

	public String getTargetDirectory() {
		return extractDir;
	}

	/** Sets the directory entries are extracted to; a separator is appended. */
	public void setTargetDirectory(String dir) {
		if (dir == null) {
			dir = "";
		}
		if (dir.length() > 0 && !dir.endsWith("/") && !dir.endsWith(File.separator)) {
			dir += File.separator;
		}
		extractDir = dir;
	}

	public void setExcludedFiles(String pattern) {
		excludedFiles = pattern == null ? "" : pattern;
		excludePattern = excludedFiles;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public boolean isPreservePaths() {
		return preservePaths;
	}

	public boolean isRestoreFileDates() {
		return restoreFileDates;
	}

	public boolean isConvertNameCase() {
		return convertNameCase;
	}

	public boolean isStreamOutput() {
		return streamOutput;
	}

	public void setStreamOutput(boolean streamOutput) {
		this.streamOutput = streamOutput;
	}

	protected boolean skipDirectories() {
		return ignoreDirectories;
	}

	public boolean isWriteToProgressEvent() {
		return progressEnabled;
	}

	public void setWriteToProgressEvent(boolean value) {
		progressEnabled = value;
	}

	public boolean getProgressEvent() {
		return progressEnabled;
	}

	public void setProgressEvent(boolean value) {
		progressEnabled = value;
	}

	public long getTotalSize() {
		return progressTotal;
	}

	public void setTotalSize(long total) {
		progressTotal = total;
	}

	public long getProcessedSize() {
		return progressPosition;
	}

	public void setProcessedSize(long processed) {
		progressPosition = processed;
	}

	/** Total number of bytes of the current operation. */
	protected long totalSize() {
		return progressTotal + totalBytes;
	}
}
