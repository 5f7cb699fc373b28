/*
 * Holds the mutable state of one parse or coding pass in public fields: byte buffers, position and
 * length, running input and output totals, offset, length and code arrays, and state markers.
 */
package DortaVio;

public class ParseState {
   
   public byte[] inputBuffer   = null;
   public byte[] outputBuffer  = null;
   public byte[] tableBuffer   = null;
   public byte[] windowBuffer  = null;
   public int    position      = 0;
   public int    length        = 0;
   public boolean finalBlock   = true;
   public long    totalIn      = 0L;
   public long    totalOut     = 0L;
      
   public long[]  offsets      = null;
   public long[]  lengths      = null;

   public byte[]  extraBuffer  = null;
   public int[]   codes        = null;
   public int     state        = 0;
   public int     lastIndex    = -1;
}
