/*
 * Builds transfer entries and hands them to a TransferWriter whose target depends on the
 * constructor: a random-access file, an output stream, or neither. sendHeaders writes the name,
 * description and flags from the params, and createTransfer and newTransfer register entries with
 * the writer. finish flushes the writer before finishing it.
 */
package DortaVio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class TransferHandler {
	
	private TransferParams params = null;
	
	private TransferWriter writer = null;
	
	private String path = "";
	
	public TransferHandler(RandomAccessFile file, TransferParams params, String path) {
		this.params = params;
		this.writer = new TransferWriter(file, params, path);
	}	

	public TransferHandler(OutputStream stream, TransferParams params, String path) {
		this.params = params;
		this.writer = new TransferWriter(stream, params, path);
	}	

	public TransferHandler(TransferParams params, String path) {
		this.params = params;
		this.writer = new TransferWriter(params, path);
	}	
	
	public void close() {
		writer.close();
	}
	
	public void sendHeaders()
	{
		writer.writeHeader(params.getName(), params.getDescription(), params.getFlags(-1));
	}	
		
	public void finish()
	{
		writer.flush();
		writer.finish();
	}

	public TransferEntry createTransfer(TransferParams params, boolean noWildcard, int dirFlag, String name, int mode, InputStream stream, long size, long modTime) throws IOException
	{
		return newTransfer(this.writer, path, params, noWildcard, dirFlag, name, mode, stream, size, modTime);
	}	
	
	public static TransferEntry newTransfer(TransferWriter writer, String root, TransferParams params, boolean noWildcard, int dirFlag, String name, int mode, InputStream stream, long size, long modTime) 
	throws IOException {
		
	    TransferEntry transfer = new TransferEntry();

	    transfer.dirFlag = dirFlag;
	
	    // With noWildcard set, one trailing slash or backslash is removed, so dir/ becomes dir.
	    if (noWildcard && ( name.endsWith( "\\" ) || name.endsWith( "/" ) ) ) 
	    	name =  name.substring( 0, name.length() - 1 );

	    transfer.name = name;
	    transfer.mode = mode;
	    transfer.active = true;
	    
	    // A size of 0 or more is kept, and a negative size with no stream becomes 0. A negative
	    // size with a stream stays negative here and becomes Long.MAX_VALUE at the check below, so
	    // -1 with a stream gives Long.MAX_VALUE.
	    if( size >= 0 )
	    {
	      transfer.size = size;
	    } 
	    else
	    {
	      if( stream != null )
	      {
	        transfer.size = size;
	      } 
	      else
	      {
	    	transfer.size = 0;
	      }
	    }
	    transfer.modTime = modTime;
	    transfer.stream = stream;
	    
	    if (transfer.size < 0 && transfer.stream != null) transfer.size = Long.MAX_VALUE;
	    transfer.noWildcard = noWildcard;
	    writer.addEntry(transfer);

	    return transfer;
	}	

}
