/*
 * Callback adapter whose only effect is forwarding chunk progress and row counts to an archive;
 * every other callback is a no-op.
 */
package DortaVio;

class ProgressCallbackAdapter {

	ArchiveCloseable archive;
	public ProgressCallbackAdapter(ArchiveCloseable archive) {
		this.archive = archive;
	}

	public void onChunk(byte[] data, String formatName, long progress, int rows) {
		// A null archive makes this a no-op too; the data and format name are never used.
		if (archive != null)
			archive.reportProgress(progress, rows);
	}
	public void onHeaders(String[] headerValues, boolean[] mask) {
		// do nothing
	}
	public void onRowBlock(String xml, int startRow, int endRow, String columnsXml, boolean[] columnMask) {
		// do nothing
	}
	
	public void onNullFlags(int index, boolean[] nullity) {
		// nothing to be done here, either
	}
	
	public void onCount(int count) {
		
	} 	
}
