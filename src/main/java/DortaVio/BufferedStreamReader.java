package DortaVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an input stream block by block and hands each block to a stream handler,
 * up to a byte limit; optionally closes the stream at its end.
 */
public class BufferedStreamReader {
    private final InputStream input;
    private final StreamHandler handler;
    private final byte[] buffer;
    private final long limit;
    private final boolean closeOnEnd;
    private long total = 0;
    private boolean finished = false;

    /**
     * @param input the stream to read
     * @param handler receives the blocks read
     * @param size the block size
     * @param limit the most bytes to read, or 0 or less for no limit
     * @param closeOnEnd whether to close the stream when it is read to its end
     */
    public BufferedStreamReader(InputStream input, StreamHandler handler, int size, int limit, boolean closeOnEnd) {
        this.input = input;
        this.handler = handler;
        this.buffer = new byte[size > 0 ? size : 8192];
        this.limit = limit;
        this.closeOnEnd = closeOnEnd;
    }

    /** Number of bytes read so far. */
    public long getTotalRead() {
        return total;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Reads one block and hands it to the handler.
     *
     * @return the number of bytes read, or -1 at the end of the stream or the limit
     */
    public int readBlock() throws IOException {
        if (finished) {
            return -1;
        }
        int want = buffer.length;
        if (limit > 0) {
            want = (int) Math.min(want, limit - total);
        }
        int n = want > 0 ? input.read(buffer, 0, want) : -1;
        if (n < 0) {
            finish();
            return -1;
        }
        total += n;
        try {
            handler.onData(buffer, 0, n);
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
        return n;
    }

    /** Reads the rest of the stream. */
    public void readRemaining() throws IOException {
        while (readBlock() >= 0) {
        }
    }

    private void finish() throws IOException {
        finished = true;
        if (closeOnEnd) {
            input.close();
        }
    }
}
