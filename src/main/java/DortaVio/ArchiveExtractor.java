package DortaVio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ArchiveExtractor implements ArchiveEntryHandler {
	private ZipArchiver archive;
	private ByteArrayStore buffers = new ByteArrayStore(); //Name, byte[]
	private OutputStream output = null;
	private BooleanList selection = new BooleanList(); //indicates the entires to select
	private File targetFile = null;
	
	/**
	 * The selection list holds one flag per entry, in entry order. It is sized here, so entries
	 * added to the archive later have no flag.
	 */
	public ArchiveExtractor(ZipArchiver archive) {
		this.archive = archive;
		
		for (int i = 0; i < archive.getEntries().size(); i++) {
			selection.add(false); //initially nothing is selected.
		}
	}
	
	public void selectAll() {
		for (int i = 0; i < archive.getEntries().size(); i++) {
			selection.set(i, true);
		}
	}
	
	/**
	 *	Specifies if the entry is selected for processing
	 */
	public void setSelected(int entryIndex, boolean selected) {
		selection.set(entryIndex, selected);
	}
	
	/**
	 *	Indicates if the entry is selected for processing
	 */
	public boolean isSelected(int entryIndex) {
		return selection.get(entryIndex);
	}
	
	/**
	 * Resets the processed size and counts only the selected entries in the total, so progress
	 * runs from 0 to the sum of the selected sizes.
	 */
	public void updateTotals() {
		archive.setTotalSize(0L);
		archive.setProcessedSize(0L);

		for (int i = 0; i < archive.getEntries().size(); i++) {
			ArchiveEntry entry = (ArchiveEntry) archive.getEntries().get(i);
			
			if (selection.get(i)) { // entry is selected
				archive.setTotalSize(archive.getTotalSize() + entry.getSize());
			}
		}
	}
	
	/**
	 * Invoked to open an entry so that it can be written into an output stream.
	 * @param entryIndex The entry index in the entries list which is currently being processed
	 * @param extract <code>true</code> to only create the directories of the entry, <code>false</code> to open a file for it
	 * @return <code>OutputStream</code> the output stream to write to else <code>null</code>
	 */
	public OutputStream openOutputStream(int entryIndex, boolean extract) {
		ArchiveEntry entry = (ArchiveEntry) archive.getEntries().elementAt(entryIndex);
		
		boolean skip = !selection.get(entryIndex);
		// fires the messages; the handler may change whether the entry is skipped
		boolean[] wasSkipped = {skip};		
		
		// notifyEntry may change wasSkipped[0], overriding the selection for this entry.
		archive.notifyEntry(entryIndex, wasSkipped);
		
		if (wasSkipped[0]) {
			// A selected entry that the handler skips still adds its size to the processed size,
			// so the processed size can still reach the total.
			if (!skip) { // skipped from the archive handler
				archive.setProcessedSize(archive.getProcessedSize() + entry.getSize());
			}
			return null;
		}
		
		// An unselected entry that the handler does not skip has its size added to the processed
		// size here, before any data arrives.
		if (skip) {
			archive.setProcessedSize(archive.getProcessedSize() + entry.getSize());
		}
		
		//If requested, change the case of the entry name to comply with the file system
		if (archive.isConvertNameCase()) {
			entry.setName(archive.convertNameCase(entry.getName()));
		}
			
		// With extract true, only the directories are created and null is returned.
		if (extract) {
			// If the filename has size > 0 And not using flat structure...
			// create all folders if necessary
			if (entry.getName().length() > 0 && archive.isPreservePaths()) {
				//If it does not exist then create folders within the given path
				String filePath = archive.getTargetDirectory() + entry.getName();					
				File fname = new File(filePath);					
				// An existing path is kept. Failing to create the directories raises error 113.
				if ((!fname.exists()) && (!(fname.mkdirs()))) {
					archive.raiseError(113, "Failed to create necessary directories.");
				}
			}
		} else {
			// output is streamed instead of written to a file
			if (archive.isStreamOutput()) {
				// In stream mode no file is opened. writeData hands the bytes to the archive
				// instead.
				return null;
			}
			
			targetFile = getTargetFile(entryIndex);
			
			if (targetFile != null) {
				try {
					output = new FileOutputStream(targetFile);
					archive.addBytesToEntry(entryIndex, null, 0, 0);
					return output;
				} catch (FileNotFoundException fe) {
					throw new ArchiveException(fe);
				} // try...catch
			}
		}
		return null;
	}
	
	private File getTargetFile(int entryIndex) {
		String entryName = ((ArchiveEntry) archive.getEntries().elementAt(entryIndex)).getName();
		
		// prefix the target directory unless the entry name is blank or the structure is flat
		if (!entryName.equals("") && archive.isPreservePaths()) {
			// The canonical-path check rejects names such as "../x" that resolve outside the
			// target directory. Ending base with a separator keeps "/out2" from matching "/out".
			entryName = archive.getTargetDirectory() + entryName;
			try {
				String base = new File(archive.getTargetDirectory()).getCanonicalPath();
				if (!base.endsWith(File.separator)) {
					base += File.separator;
				}
				if (!new File(entryName).getCanonicalPath().startsWith(base)) {
					throw new ArchiveException("The entry path is outside the target directory.");
				}
			} catch (IOException ioe) {
				throw new ArchiveException(ioe);
			}
		}

		//fire an the appropriate message				
		archive.notifyFile(entryName);

		// the handler may replace the path or refuse the file
		String[] useThis = new String[] { entryName };
					
		try {
			// confirmOverwrite may replace useThis[0] with another path, or return false to refuse
			// the file. A refused file makes openOutputStream return null.
			if (!archive.confirmOverwrite(useThis, entryIndex, false)) {
				return null;
			}
		} catch (IOException ioe) {
			throw new ArchiveException(ioe);
		}
		
		String filePath = useThis[0];					
		return new File(filePath);	
	}

	public void writeData(int entryIndex, byte[] buffer, int offset, int bytesRead) {
		if (archive != null) {
			// The processed size grows only while the bytes have a destination: an open file or
			// stream output.
			if (output != null || archive.isStreamOutput()) {
				archive.setProcessedSize(archive.getProcessedSize() + bytesRead);
			}

			// Only selected entries are reported. File output passes no bytes, because the data
			// goes to the file stream.
			if (selection.get(entryIndex)) {
				if (archive.isStreamOutput()) {
					archive.addBytesToEntry(entryIndex, buffer, offset, bytesRead);
				} else {
					archive.addBytesToEntry(entryIndex, null, 0, 0);
				}
			}

			archive.updateProgress(0);
					
			// On abort the partial file is closed and deleted before MessageException is thrown.
			if (archive.isAborted()) { // aborting the process
				//Close and delete the file
				if (output != null) {
					try {
						output.flush();
						output.close();
					} catch (IOException ioe) {
						throw new ArchiveException(ioe);
					}
				}
				if (targetFile != null) {
					targetFile.delete();
				}
				
				throw new MessageException("User aborted.");
			}
		}
	}

	public void closeEntry(int entryIndex, int crc) {
		if (output != null) {
			try {
				output.flush();				
				output.close();
				output = null;
			} catch (IOException ioe) {
				throw new ArchiveException(ioe);
			}
		}
		ArchiveEntry entry = (ArchiveEntry) archive.getEntries().elementAt(entryIndex);
		// The CRC check, file date and attributes apply only to an entry written to a file and not
		// aborted. targetFile is cleared afterwards.
		if ((targetFile != null) && !archive.isAborted()) {
			long longCrc = entry.getCrc();
			// Only the low 32 bits of the stored CRC are compared. A stored CRC of 0 skips the
			// check.
			int entryCrc = (int) (longCrc & 0xFFFFFFFF);
			if (entryCrc != 0 && entryCrc != crc) {
				throw new ArchiveException("The CRC check is incorrect.");
			}

			if (archive.isRestoreFileDates()) {// set the last modified time of the newly extracted file
				try {
					long time = entry.getLastModified();

					// A modification time of 0 is left unset. Failing to set a date gives warning
					// 128, not an exception.
					if (time != 0) {
						if (!targetFile.setLastModified(time)) {
							archive.raiseWarning("Unable to set file date.", 128, entryIndex, entry.getName());
						}
					}
				} catch (Exception e) {
					archive.raiseWarning("Unable to set file date.", 128, entryIndex, entry.getName());
				}
			}
					
			// apply the entry's file attributes
			try {
				archive.applyFileAttributes(targetFile, entry.getAttributes());
			} catch (IOException ioe) {
				throw new ArchiveException(ioe);
			}
			targetFile = null;
		}
		// We've finished this entry
		archive.entryFinished(entryIndex);
	}
	
	public String getArchivePath(int entryIndex) {
		// Returns the archive comment, whatever the entry index.
		return archive.getComment();
	}
	
	public void putData(String key, byte[] data) {
		buffers.put(key, data);
	}
	
	public byte[] getData(String key) {
		return buffers.get(key);
	}

}
