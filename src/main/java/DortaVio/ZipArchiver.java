package DortaVio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;

public class ZipArchiver
extends ArchiveBase
implements PropertyHolder
{

	private boolean filterEnabled = true;
	private boolean headerCompression = true;
	private boolean headerEncryption = false;
	private String tempPath = "";

	private byte[] inMemoryData = null;
	private int compressionLevel = 0;

	private RandomAccessArchive archiveFile = null;
	private PageFileStore archiveIndex;
	private boolean inheritPermissions = false;
	private String zipComment = "";

	/*------------- Data event methods --------------*/

	/**
	 * Passes a copy of the given bytes to the data event of the archive.
	 *
	 * @param in		byte array containing the data, may be null.
	 * @param off		offset of the data in the array.
	 * @param len		length of the data.
	 */
	public void addBytes(byte[] in, int off, int len) {
		// A null input is passed on as null. Otherwise listeners get their own copy, so later
		// changes to in do not reach them.
		byte[] data = in;
		if (in != null) {
			if (len > 0) {
				data = new byte[len];
				System.arraycopy(in, off, data, 0, len);
			}
			else {
				// A zero or negative len sends the shared emptyData instead of a copy.
				data = emptyData;
			}
		}
		fireDataEvent(data, len, archiveFileName, progressPosition);
	}

	/**
	 * Passes a copy of the given bytes to the data event of an entry.
	 *
	 * @param index the index of the entry
	 * @param in the byte array containing the data, may be null.
	 * @param off offset of the data in the array
	 * @param len length of the data
	 */
	public void addBytesToEntry(int index, byte[] in, int off, int len) {
		// Unlike addBytes, a zero or negative len passes the caller's array itself, not emptyData.
		byte[] data = in;
		if (in != null) {
			if (len > 0) {
				data = new byte[len];
				System.arraycopy(in, off, data, 0, len);
			}
		}
		String fname = "";
		// An index outside the entry list reports an empty file name instead of failing.
		if (index >= 0 && index < entries.size()) {
			fname = ((ArchiveEntry)entries.get(index)).getFileName();
		}
		fireDataEvent(data, len, fname, progressPosition);
	}

	/**
	 * Gets the comment attributed to the archive.
	 *
	 * @return a String containing the archive comment.
	 */
	public String getComment() {
		return zipComment;
	}

	/**
	 * Sets the comment attributed to the archive.
	 *
	 * @param comment a String containing a comment to be attributed to the archive.
	 */
	public void setComment(String comment) throws ArchiveException {
		// null is stored as an empty string, so getComment never returns null.
		zipComment = (comment == null ? "" : comment);
	}

	/** getCompressionLevel
	 * @return int the compression level that the compressor should use
	 */
	public int getCompressionLevel() {
		return compressionLevel;
	}

	/** setCompressionLevel
	 * @param level the compression level that the compressor should use
	 */
	public void setCompressionLevel(int level) {
		compressionLevel = level;
	}

	@Override
	public void setBufferSize(int bufferSize) throws ArchiveException {
		this.bufferSize = bufferSize;
	}

	/** getEntries
	 * Retrieves a list of entries contained in the archive
	 * @return a vector containing the entries in the archive
	 */
	@Override
	public Vector getEntries() {
		return entries;
	}

	/**
	 * Extends the base class method.
	 */
	@Override
	protected void addEntry() {
		entries.add(new ZipEntryInfo());
	}

	@Override
	public void setArchiveName(String archiveName) throws ArchiveException {
		super.setArchiveName(archiveName);
		// Naming a file drops the in-memory bytes, so getArchiveFile no longer uses them.
		inMemoryData = null;
	}

	public void setInMemoryArchive(byte[] inMemoryArchive) throws ArchiveException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}
		try {
			// Open streams are closed and state is reset before the new bytes are attached.
			// archiveFileName is cleared so the file name is not used as a source.
			closeStreams();
			resetState();
			inMemoryData = inMemoryArchive;
			archiveFileName = "";
		}
		catch (IOException ex1) {
			handleException(ex1);
		}
	}

	/*------------- Property methods --------------*/

	/**
	 * Handles a property request.
	 *
	 * @param request a PropertyRequest.
	 * @return the result of the request.
	 */
	@Override
	protected String handleProperty(PropertyRequest request) throws ArchiveException {
		if (request.matches("EnableFilter")) {
			if (request.isGet()) {
				return "" + isFilterEnabled();
			}
			else {
				setFilterEnabled(request.getBooleanValue());
			}
		}
		else if (request.matches("writetoprogressevent")) {
			if (request.isGet()) {
				return "" + isWriteToProgressEvent();
			}
			else {
				setWriteToProgressEvent(request.getBooleanValue());
			}
		}
		else if (request.matches("EnableHeaderCompression")) {
			if (request.isGet()) {
				return "" + isHeaderCompressed();
			}
			else {
				setHeaderCompressed(request.getBooleanValue());
			}
		}
		else if (request.matches("EnableHeaderEncryption")) {
			if (request.isGet()) {
				return "" + isHeaderEncrypted();
			}
			else {
				setHeaderEncrypted(request.getBooleanValue());
			}
		}
		else if (request.matches("TempPath")) {
			if (request.isGet()) {
				return "" + getTempPath();
			}
			else {
				setTempPath(request.getStringValue());
			}
		}
	      else if (request.matches("Files.CompressionLevel")) {
		        if (request.isGet() && request.getIndex() < entries.size()) {
		          return "" + ((ArchiveEntry)entries.get(request.getIndex())).getCompressionLevel();
		        }
		        else {
		          ((ArchiveEntry)entries.get(request.getIndex())).setCompressionLevel(request.getIntValue());
		        }
		  }
		else if (request.matches("InheritPermissions")) {
			if (request.isGet()) {
				return "" + inheritPermissions;
			}
			else {
				this.inheritPermissions = request.getBooleanValue();
			}
		}
		else if (request.matches("IsEncrypted")) {
			// IsEncrypted is read-only; a set request is ignored and returns an empty string.
			if (request.isGet()) {
				return "" + hasEncryptedEntries();
			}
			else {
				// no-op
			}
		}

		else {
			// Names not handled here go to the base class.
			return super.handleProperty(request);
		}
		// Every handled set request returns an empty string.
		return "";
	}

	@Override
	protected void setEntryFlags(int flags) throws ArchiveException {
		// Entry flags have no effect on this archiver.
		return;
	}

	private boolean hasEncryptedEntries() {
		for (int i = 0; i < entries.size(); i++) {
			if (((ZipEntryInfo)entries.get(i)).isEncrypted()) {
				return true;
			}
		}
		return false;
	}


	/*------------- Constructors --------------*/

	/**
	 * Standard constructor.
	 *
	 * @param owner the owning component, used if it is an ArchiveOwner
	 * @param creator passed on to the base class
	 */
	public ZipArchiver(Object owner, Object creator) {
		super(creator);
		// Any other kind of owner object leaves owner unchanged.
		if (owner instanceof ArchiveOwner) {
			this.owner = (ArchiveOwner)owner;
		}
	}

	public boolean hasEntry(String filename) {
		for (int i = 0; i < entries.size(); i++) {
			// Only the file name is compared, exactly and case-sensitively; the path plays no
			// part.
			if (((ArchiveEntry)entries.elementAt(i)).getFileName().equals(filename)) {
				return true;
			}
		}
		return false;
	}

	/*------------- Public methods --------------*/

	public void updateEntries()
	throws ArchiveException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}

		// If the archive doesn't exist, we simply don't continue :-)
		if ( (new File(archiveFileName)).exists() == false) {
			raiseError(119, "A valid archive filename must be specified.");
		}
		boolean treat = false;
		try {
			// Create a new temp object
			ZipArchiver archiver = new ZipArchiver(owner, new Object());
			// The temporary archiver shares settings and buffer size. It only lists what the
			// archive on disk already holds, so names can be checked against it.
			archiver.setSettings(getSettings());
			archiver.setBufferSize(getBufferSize());

			// Reopen the archive index so the current entries can be compared.
			if (isBusy()) {
				raiseError(125, "Component is busy.");
			}
			// A previously open index is released, so the archive is read again from the start.
			if (archiveIndex != null) {
				releaseResources();
				archiveIndex = null;
			}
			archiveIndex = new PageFileStore();
			archiveIndex.open(getArchiveFile(), getComment());

			// Load the entries of which we are going to search for
			// into the temp object.
			archiver.loadEntries(archiveIndex);

			// Reset some flags and totals
			boolean[] fileFound = new boolean[entries.size()];
			// deleted is indexed by record in the archive, fileFound by entry in this object; the
			// two sizes can differ.
			boolean[] deleted = new boolean[archiveIndex.getCount()];
			boolean hasToAdd = false;
			int newEntriesCount = 0;

			for (int i = 0; i < entries.size(); i++) {
				fileFound[i] = false;
				// Entries marked for deletion or skipped by shouldSkip are neither added nor
				// reported.
				if (!isMarkedForDeletion(i)) { // if not deleting
					ArchiveEntry g = (ArchiveEntry)entries.elementAt(i);
					if (shouldSkip(g.getSourcePath(), i)) {
						continue;
					}
					boolean doAdd = false;
					// See if we have that file in the archive.
					// If not, we add it, else we check for the replace param.
					if (!archiver.hasEntry(g.getFileName())) {
						doAdd = true;
					}
					else {
						// check for a possible rename on the archive
						String s = g.getFileName();
						// One-element arrays act as out parameters: the overwrite listener may
						// change the name and the replace decision.
						String[] sPtr = new String[] {s};
						boolean[] replaceInSpanned = new boolean[] {overwrite};
						fireOverwrite(sPtr, replaceInSpanned);
						// If it got renamed, it also needs to be replaced.
						boolean isRenamed = !s.equals(sPtr[0]);
						boolean replace = replaceInSpanned[0];
						// A rename adds the entry under the new name and keeps the existing
						// record. Only a plain replace marks the old record for deletion.
						if (replace || isRenamed) {
							if (isRenamed) {
								doAdd = true;
								g.setFileName(sPtr[0]);
							}
							else if (replace) {
								doAdd = true;
								// Only the first record whose name equals the entry's file name is
								// marked.
								for (int m = 0; m < archiveIndex.getCount(); m++) {
									if ( (s.equals(archiveIndex.getRecord(m).name)) == false) {
										continue;
									}
									deleted[m] = true;
									break;
								}
								// Set only for a replace, so the removal pass below runs only when
								// a record is marked.
								hasToAdd = true;
							}
						}
					}

					if (doAdd) {
						fileFound[i] = true;
						newEntriesCount++;
					}
					else {
						// A name already present, without replace or rename, is reported and left
						// out; the loop goes on with the next entry.
						fireError("File already exists in the archive.", 133, i, g.getFileName());
					}
				}
			}

			// Free the temp object
			archiver.releaseResources();
			// free current object's resources
			releaseResources();

			// Remove the archive entries that are going to be replaced.
			ArchiveUpdater tr = new ArchiveUpdater(getArchiveFile(), getComment());
			EntryFilter handler = new EntryFilter(archiver);
			handler.setDeleteFlags(deleted);
			// Replaced records are removed in a pass of their own, before any new data is
			// appended.
			if (hasToAdd) {
				// Update totals
				state = 2;
				progressPosition = 0;
				progressTotal = 0;
				tr.removeEntries(handler, getTempPath());
				releaseResources();
				state = 1;
			}

			if (newEntriesCount > 0) {
				// Update totals
				state = 2;
				releaseResources();
				progressPosition = 0;
				progressTotal = 0;

				// And now we can add the files (again)
				tr = new ArchiveUpdater(getArchiveFile(), getComment());
				// The append pass reports to this object, not to the temporary archiver used for
				// removal.
				handler = new EntryFilter(this);
				tr.beginAppend(handler, getTempPath());

				for (int i = 0; i < entries.size(); i++) {
					// Only entries accepted in the first loop are written, so entry positions must
					// not change between the two loops.
					if (fileFound[i] == false) {
						continue;
					}
					boolean[] abort = new boolean[] {false};
					// A listener can skip one file through abort[0] without stopping the others.
					fireBeginFile(i, abort);
					if (abort[0]) {
						continue;
					}

					// Prepare the progress class
					ZipEntryInfo entry = (ZipEntryInfo)entries.elementAt(i);
					entry.prepare();

					// Copy the values to local variables
					int fileAttributes = entry.getAttributes();
					boolean streamReader = false;
					// A stream is opened here only for an entry without its own stream that needs
					// a reader. streamReader tells appendEntry that the stream was opened here.
					if (entry.getInputStream() == null && needsStreamReader(entry.getSourcePath())) {
						entry.setInputStream(openFileStream(new File(
								entry.getSourcePath()), true));
						streamReader = true;
					}
					long lastModified = entry.getModifiedTime();
					// Without a stream, the modification time comes from the source file on disk
					// instead of the entry.
					if (entry.getInputStream() == null) {
						lastModified = new File(
								entry.getSourcePath()).lastModified();
					}
					// Add the file to the temp archive
					try {
						// A MessageException from appending ends the loop, and the entries after
						// it are not written.
						tr.appendEntry(streamReader, i, entry.getFileName(),
								fileAttributes, entry.getInputStream(),
								entry.getSize(), lastModified,
								entry.getCompressionLevel());
						fireEndFile(i);
					}
					catch (MessageException mex) {
						// no further files are added
						break;
					}
				}
				if (aborted == false) {
					tr.finish();
				}
			}

			releaseResources();
			// treat records that resources were released on the normal path, so finally does not
			// release them a second time.
			treat = true;

			// The archive is read again so entries match the updated file. aborted is cleared for
			// the next operation.
			state = 0;
			if (aborted == false) {
				reopenArchive();
			}

			aborted = false;
		}
		catch (IOException ioe) {
			handleException(ioe);
		}
		finally {
			// Any state other than 1 is reset to 0 on exit, also after an exception.
			if (state != 1) {
				state = 0;
			}
			if (treat == false) {
				try {
					releaseResources();
				}
				catch (IOException ioe) {
					handleException(ioe);
				}
			}
		}
	}

	/**
	 * Deletes the entries matching the given pattern from the archive.
	 *
	 * @param pattern Pattern(s) to use for deletion.
	 * @exception ArchiveException throws an exception with a given message.
	 */
	public void deleteMatching(String pattern)
	throws ArchiveException {

		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}

		// Check for in-memory array, because delete is not supported.
		if (inMemoryData != null && inMemoryData.length != 0) {
			// A delete rewrites a file, so a non-empty in-memory archive is rejected; an empty
			// array counts as no in-memory data.
			raiseError(122, "Delete not supported for in-memory archives.");
		}

		try {
			if (archiveIndex != null) {
				releaseResources();
			}
			// The entry list must match the archive before patterns are applied to it.
			if (state != 1) {
				reopenArchive();
			}

			// Retrieve info from the original archive
			ArchiveUpdater tr = new ArchiveUpdater(getArchiveFile(), getComment());
			state = 2;
			progressPosition = 0;
			progressTotal = 0;

			// Mark the matching, not excluded files for deletion
			boolean[] toDelete = new boolean[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				// An entry is removed only if it matches pattern and does not match excludedFiles.
				toDelete[i] = matchesPattern(
					((ArchiveEntry)entries.elementAt(i)).getFileName(), pattern, false) &&
					!matchesPattern(((ArchiveEntry)entries.elementAt(i)).getFileName(), excludedFiles, false);
			}
			EntryFilter handler = new EntryFilter(this);
			handler.setDeleteFlags(toDelete);
			tr.removeEntries(handler, getTempPath());
			state = 1;
			// Only a run that was not aborted releases resources and reads the archive again.
			if (aborted == false) {
				releaseResources();
				reopenArchive();
			}
			aborted = false;
		}
		catch (IOException e) {
			handleException(e);
		}
	}

	/**
	 * Rewrites the archive, passing the entries matching the given pattern
	 * as selected to the updater.
	 *
	 * @param pattern pattern of the entries to select.
	 * @exception ArchiveException throws an exception with a given message.
	 */
	public void removeMatching(String pattern) throws ArchiveException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}

		// Check for in-memory array, because delete is not supported.
		if (inMemoryData != null && inMemoryData.length != 0) {
			raiseError(122, "Delete not supported for in-memory archives.");
		}

		// First make a copy of the entries
		Vector tmpdir = new Vector();
		// Copies are taken before reopenArchive clears and refills entries from disk, so values
		// set on the entries survive.
		for (int i = 0; i < entries.size(); i++) {
			try {
				tmpdir.add(((ArchiveEntry)entries.get(i)).clone());
			}
			catch (Exception e) {
				// An entry that fails to clone is kept as the same object.
				tmpdir.add(((ArchiveEntry)entries.get(i)));
			}
		}

		// Then reopen archive
		reopenArchive();
		try {
			releaseResources();
		}
		catch (IOException e) {
			throw new ArchiveException(e);
		}
		state = 2;

		// Which files should be saved?
		boolean[] fileStatus = new boolean[entries.size()];
		// And now restore the directory
		Vector oldAq = entries;
		// After the swap, the reloaded list (oldAq) supplies the names to match and tmpdir the
		// entries to rebuild. Both are read with the same index, so the archive must list the
		// entries in the same order.
		entries = tmpdir;
		for (int i = 0; i < oldAq.size(); i++) {
			ZipEntryInfo dde = (ZipEntryInfo)oldAq.get(i);
			fileStatus[i] = matchesPattern(dde.getFileName(), pattern, false) &&
						 !matchesPattern(dde.getFileName(), excludedFiles, false);
			if (fileStatus[i]) {
				((ZipEntryInfo)entries.get(i)).prepare();
			}
		}
		// Update totals
		progressPosition = 0;
		progressTotal = 0;

		// And now we can create the files
		ArchiveUpdater tr = new ArchiveUpdater(getArchiveFile(), getComment());
		EntryFilter handler = new EntryFilter(this);
		// Here the flags select entries for the rebuild rather than mark them for deletion.
		handler.setSelectFlags(fileStatus);
		tr.rebuild(handler, getTempPath());

		try {
			releaseResources();
		}
		catch (IOException e) {
			throw new ArchiveException(e);
		}
		state = 1;

		if (aborted == false) {
			reopenArchive();
		}
		aborted = false;
	}

	/**
	 * Extracts all entries to disk.
	 *
	 * @exception ArchiveException throws an exception with a given message.
	 */
	@Override
	public void extractAll()
	throws ArchiveException {
		extractInternal(false, null);
	}

	/**
	 * Extracts the given mask.
	 *
	 * @param pattern pattern to extract, may contain wildcards.
	 * @exception ArchiveException throws an exception with a given message.
	 */
	@Override
	public void extractSelected(String pattern)
		throws ArchiveException {
		extractInternal(true, pattern);
	}

	/**
	 * Sets the inputstream from which to read the archive.
	 *
	 * @param in InputStream from which to read archive.
	 */
	public void setInputStream(InputStream in) {
		inputStream = in;
	}

	/**
	 * Sets the OutputStream to which the resulting archive is written to.
	 *
	 * @param out OutputStream to write archive to after creation.
	 */
	public void setOutputStream(OutputStream out) {
		outputStream = out;
	}

	/**
	 * Creates the new ZIP archive.
	 *
	 * @exception ArchiveException throws an exception with a given message.
	 */
	public void writeArchive()
	throws ArchiveException {

		TransferHandler v = null;
		try {
			// When beginWrite returns false, nothing is written.
			if (!beginWrite()) {
				return;
			}
			state = 2;

			ArchiveTransferCallback callback = new ArchiveTransferCallback(this);
			v = createOutput(callback);
			v.finish();

			// Iterate over the found filenames and handle them
			for (int i = 0; i < entries.size(); i++) {
				// selectedEntries must hold a flag for every entry.
				if (!selectedEntries[i]) {
					continue; // Not selected for inclusion
				}
				if (aborted) {
					break; // User has aborted.
				}
				writeEntry(i, v, callback);
			}
			if (aborted == false) {
				// Headers are written only after all entries, and not after an abort.
				v.sendHeaders();
			}
			// An output stream supplied by the caller stays open unless closeOutputStream is set.
			if (outputStream == null || closeOutputStream) {
				v.close();
			}
		}
		catch (Exception e) {
			try {
				if (outputStream == null || closeOutputStream) {
					if (v != null) {
						v.close();
					}
				}
			}
			catch (Exception e2) {}
			state = 0;
			// I/O errors go to handleException and ArchiveExceptions propagate unchanged. Anything
			// else becomes an ArchiveException with code 700 naming its class.
			if (e instanceof IOException) {
				handleException( (IOException) e);
			}
			else if (e instanceof ArchiveException) {
				throw (ArchiveException) e;
			}
			else {
				String clname = e.getClass().getName();
				e = new ArchiveException(
						   700, "Unknown exception type (" + clname +
						   "): " + ArchiveException.describe(e));
				throw (ArchiveException) e;
			}
		}
		state = 0;
		// After an abort the partly written file is deleted and the entry list cleared; a failed
		// delete is ignored.
		if (aborted == true) {
			try {
				(new File(archiveFileName)).delete();
			}
			catch (Exception ex2) {}
			clearArchive();
		}
	}

	/**
	 * Forces the component to reopen the archive and the related contents.
	 *
	 */
	@Override
	public void reopenArchive()
	throws ArchiveException {
		if (isBusy()) {
			raiseError(125, "Component is busy.");
		}
		state = 1;
		try {
			if (archiveIndex != null) {
				releaseResources();
			}
			archiveIndex = new PageFileStore();
			archiveIndex.open(getArchiveFile(), getComment());
			loadEntries(archiveIndex);
			finishWriter();
		}
		catch (Exception ex1) {
			// On failure the entry list and state are cleared before the error is handled, so no
			// entries from an earlier archive remain.
			entries.clear();
			resetState();
			handleException(ex1);
		}
	}

	/**
	 * Opens the archive index, or attaches the archive file to the open one.
	 */
	@Override
	protected void prepareWriter()
	throws IOException, ArchiveException {
		// Without an open index, an open archive file is closed first, so getArchiveFile opens it
		// afresh at position 0.
		if (archiveIndex == null) {
			if (archiveFile != null) {
				archiveFile.close();
				archiveFile = null;
			}
			archiveIndex = new PageFileStore();
			archiveIndex.open(getArchiveFile(), getComment());
		}
		else {
			// An open index is attached to the archive file instead of being opened again.
			archiveIndex.attach(getArchiveFile());
		}
	}

	/**
	 * Closes the archive file and the archive index.
	 */
	@Override
	protected void finishWriter()
	throws IOException {
		if (archiveFile != null) {
			archiveFile.seek(0L);
			archiveFile.close();
			archiveFile = null;
		}
		// archiveIndex must be open here; each caller opens it or checks it through prepareWriter
		// first.
		archiveIndex.close();
	}

	/**
	 * Releases the archive index and file if the index is open.
	 */
	@Override
	protected void flushUpdates()
	throws IOException {
		if (archiveIndex != null) {
			releaseResources();
		}
	}

	@Override
	public void clearArchive()
	throws ArchiveException {
		super.clearArchive();
		// The archive comment is cleared along with the base state.
		setComment("");
	}

	/**
	 * Opens the archive from the input stream, the in-memory data or the
	 * archive file, in this order.
	 */
	public RandomAccessArchive getArchiveFile()
	throws ArchiveException {
		// The opened archive is cached until releaseResources or finishWriter sets it to null.
		if (archiveFile != null) {
			return archiveFile;
		}

		try {
			// An input stream comes before in-memory data, and in-memory data before the file
			// name. An empty in-memory array counts as absent.
			if (inputStream != null) {
				// 1. Input stream is used
				archiveFile = new RandomAccessArchive(inputStream);
			}
			else if (inMemoryData != null && inMemoryData.length != 0) {
				// 2. In memory data is used (bytes)
				archiveFile = new RandomAccessArchive(inMemoryData);
			}
			else {
				// 3. Data from the given filename
				if (archiveFileName.equals("")) {
					raiseError(119, "A valid archive filename must be specified.");
				}
				// A named archive file is opened read-only.
				archiveFile = new RandomAccessArchive(archiveFileName, "r");
			}
			// Every newly opened source starts at position 0.
			archiveFile.seek(0L);
		}
		catch (IOException e) {
			throw new ArchiveException(e);
		}

		return archiveFile;
	}

	public void setFilterEnabled(boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
	}

	public boolean isFilterEnabled() {
		return filterEnabled;
	}

	public boolean isHeaderCompressed() {
		return headerCompression;
	}

	public void setHeaderCompressed(boolean headerCompression) {
		this.headerCompression = headerCompression;
	}

	public boolean isHeaderEncrypted() {
		return headerEncryption;
	}

	public void setHeaderEncrypted(boolean headerEncryption) {
		this.headerEncryption = headerEncryption;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public TransferHandler createOutput(TransferCallback callback)
	throws ArchiveException {
		// An empty archive name means there is no target file.
		File tmpFile = archiveFileName.equals("") ?
					   null : new File(archiveFileName);

		TransferHandler oh = null;

		// A set output stream comes before the archive file name; with neither, the handler is
		// built without a target.
		if (outputStream != null) {
			oh = new TransferHandler(outputStream, callback, getTempPath());
		}
		else if (tmpFile == null) {
			oh = new TransferHandler(callback, getTempPath());
		}
		else {
			try {
				// Mode "rw" creates the target file if it does not exist.
				oh = new TransferHandler(new RandomAccessFile(
					   tmpFile, "rw"), callback, getTempPath());
			}
			catch (IOException tmpex) {
				throw new ArchiveException(tmpex);
			}
		}
		return oh;
	}

	public FileInputStream openEntryStream(int index) {
		ZipEntryInfo dd = (ZipEntryInfo)entries.get(index);
		try {
			return new FileInputStream(dd.getSourcePath());
		}
		catch (FileNotFoundException e) {
			// The checked FileNotFoundException is rethrown inside an ArchiveException.
			throw new ArchiveException(e);
		}
	}

	/*------------- Private methods --------------*/

	/**
	 * Fills the entry list with file descriptions.
	 *
	 * @param pfs The PageFileStore
	 */
	private void loadEntries(PageFileStore pfs)
	throws IOException {
		// Entries are rebuilt from the index, so entry i matches record i.
		entries.clear();
		int fileCount = pfs.getCount();
		for (int i = 0; i < fileCount; i++) {
			EntryRecord dir = pfs.getRecord(i);

			// Add a new entry
			addEntry();

			// Fill the object
			ZipEntryInfo dde = (ZipEntryInfo)entries.get(i);
			// A zero time keeps the entry's default modification time.
			if (dir.modifiedTime != 0) {
				dde.setModifiedTime(dir.modifiedTime);
			}
			// The file name part and the path part get the same character replacement.
			dde.setFileName( (getFileNamePart(dir.name)).replace('\u00a0', '\u00e1'));
			dde.setPath( (getPathPart(dir.name)).replace('\u00a0', '\u00e1'));
			dde.setSize(dir.size);
			dde.setCrc(dir.crc);
			dde.setAttributes(dir.attributes);
			// Every entry carries the archive-wide comment.
			dde.setArchiveComment(zipComment);
			dde.setMethod(dir.method);
			dde.setCompressedSize(dir.compressedSize);
		}

	}

	/**
	 * Extracts all entries to disk.
	 *
	 * @param selectiveExtract If true, pattern is used to perform a selective extract.
	 * @param pattern Pattern masks.
	 * @exception ArchiveException throws an exception with a given message.
	 */
	private void extractInternal(boolean selectiveExtract, String pattern)
	throws ArchiveException {

		try {
			// aborted is cleared first, so an abort left over from an earlier run does not stop
			// this extraction.
			aborted = false;
			if (isBusy()) {
				raiseError(125, "Component is busy.");
			}
			if (state != 1) {
				reopenArchive();
			}
			prepareWriter();

			// Update totals
			progressTotal = 0;
			progressPosition = 0;

			// Create our extractor object and assign it the files it
			// should extract
			ArchiveExtractor extractor = new ArchiveExtractor(this);
			IntList zeroSizeEntries = null;
			// Selected entries of size 0 are gathered here and passed to closePage before the bulk
			// extraction below.
			zeroSizeEntries = new IntList();
			if (selectiveExtract) {
				// Only a selection
				for (int i = 0; i < entries.size(); i++) {
					ZipEntryInfo dde = (ZipEntryInfo)entries.get(i);
					boolean matches = matchesPattern(dde.getFileName(), pattern, false) &&
							 !matchesPattern(dde.getFileName(), excludedFiles, false);
					extractor.setSelected(i, matches);
					if (matches) {
						if (dde.getSize() == 0) {
							zeroSizeEntries.add(i);
						}
					}
				}
			}
			else {
				// Select all entries
				extractor.selectAll();
				for (int i = 0; i < entries.size(); i++) {
					if (((ZipEntryInfo)entries.get(i)).getSize() == 0) {
						zeroSizeEntries.add(i);
					}
				}
			}
			// Deselect the entries having any of the filtered attributes
			if (attributeFilter != 0) {
				for (int i = 0; i < entries.size(); i++) {
					// The attribute filter runs after pattern selection and can only deselect.
					boolean mif = (((ZipEntryInfo)entries.get(i)).getAttributes() & attributeFilter) != 0;
					if (mif) {
						extractor.setSelected(i, false);
					}
				}
			}

			// Update totals
			extractor.updateTotals();

			// Extract files
			try {
				if (zeroSizeEntries.isEmpty() == false) {
					for (int i = 0; i < zeroSizeEntries.size(); i++) {
						if (aborted) {
							break;
						}
						// Directory entries are skipped when directories are ignored
						if (skipDirectories() && ( (
							(ZipEntryInfo)entries.get(zeroSizeEntries.get(i))).getAttributes() &
									 0x10) == 0x10) {
							continue;
						}

						archiveIndex.closePage(extractor, zeroSizeEntries.get(i));
					}
				}
				// A MessageException from either step stops extraction without an error, and
				// finishWriter still runs.
				archiveIndex.updateAll(extractor, getTempPath(), getArchiveFile());
			}
			catch (MessageException mbaex) {}

			finishWriter();
		}
		catch (Exception e) {
			entries.clear();
			resetState();
			handleException(e);
		}
	}

	private void writeEntry(int ind, TransferHandler handler,
								  TransferCallback callback)
	throws IOException, ArchiveException {
		ZipEntryInfo currentEntry = (ZipEntryInfo)entries.elementAt(ind);
		// See if we need to skip this
		boolean[] directive = new boolean[] {shouldSkip(currentEntry.getSourcePath(), ind)};
		fireBeginFile(ind, directive);
		if (directive[0]) {
			return;
		}

		boolean streamReader = false;
		if (currentEntry.getInputStream() == null && needsStreamReader(currentEntry.getSourcePath())) {
			currentEntry.setInputStream(openFileStream(new File(
					currentEntry.getSourcePath()), true));
			streamReader = true;
		}
		long dirfdate = currentEntry.getModifiedTime();
		if (currentEntry.getInputStream() == null) {
			dirfdate = new File(
				currentEntry.getSourcePath()).lastModified();
		}
		// Copy the values to local variables
		int fileAttributes = currentEntry.getAttributes();
		try {
			// A MessageException from the transfer is caught without error: the entry keeps its
			// old values and no end event is sent.
			EntryRecord newFh = handler.createTransfer(callback, streamReader, ind,
					currentEntry.getEntryName(), fileAttributes, currentEntry.getInputStream(),
					currentEntry.getSize(), dirfdate);
			// Copy the written header values back unless aborted
			if (aborted == false) {
				// The values the handler wrote replace the entry's sizes, CRC and method, so the
				// entry matches the new archive.
				currentEntry.setCompressedSize(newFh.compressedSize);
			    currentEntry.setSize(newFh.size);
				currentEntry.setCrc(newFh.crc);
			    currentEntry.setMethod(newFh.method);
				fireEndFile(ind);
			}
		}
		catch (MessageException mex) {}
	}

	private void releaseResources()
	throws IOException {
		// The index reference is dropped without closing it; only the archive file is closed.
		archiveIndex = null;
		if (archiveFile != null) {
			archiveFile.close();
			archiveFile = null;
		}
	}
}
