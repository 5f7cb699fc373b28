/*
 * Mutable holder with public fields for buffers, offsets, timestamps and a mark index. It starts
 * marked complete with no mark set (-1).
 */
package DortaVio;

public class CompressionState
{
    public byte[] payload = null;
    public byte[] nonce = null;
    public byte[] tag = null;
    public byte[] salt = null;
    public int offset = 0;
    public int length = 0;
    public boolean complete = true;
    public long firstTimestamp = 0;
    public long lastTimestamp = 0;
    public long[] timestamps = null;
    public long[] sequences = null;
    public byte[] buffer = null;
    public int[] indexes = null;
    public int position = 0;
    public int markIndex = -1;
}
