/*
 * Mirrors each written byte range to an optional output stream and an optional checksum, and
 * either one may be null and is then skipped. Bytes held in the internal buffer are sent first, so
 * both targets see the data in the same order. Flush and close push that buffer out through a
 * zero-length write before they act on the stream.
 */
package DortaVio;

import java.util.Vector;

public class DualOutputStream implements OutputSink
{
    Vector pendingWrites = new Vector();
    Vector pendingFlushes = new Vector();
    long bytesWritten = 0;
    private java.io.OutputStream outputStream;
    private Checksum checksum;
    byte[] buffer = new byte[1000];
    int bufferLength = 0;
    private boolean closeOnClose = false;


    public void setCloseOnClose(boolean closeOnClose)
    {
        this.closeOnClose = closeOnClose;
    }


    public DualOutputStream(java.io.OutputStream outputStream, Checksum checksum)
    {
        this.outputStream = outputStream;
        this.checksum = checksum;
    }


    public void writeBytes(byte[] buf, int offset, int count) throws java.io.IOException
    {
        if (bufferLength != 0)
        {
            if (outputStream != null)
                outputStream.write(buffer, 0, bufferLength);
            if (checksum != null)
                checksum.update(buffer, 0, bufferLength);

            bufferLength = 0;
        }

        if (count != 0)
        {
            if (outputStream != null)
                outputStream.write(buf, offset, count);
            if (checksum != null)
                checksum.update(buf, offset, count);
        }
    }

    public void flushStream() throws java.io.IOException
    {
        // A null array with count 0 is allowed because the range write is skipped when count is 0,
        // so this call only drains the buffer.
        writeBytes(null, 0, 0);
        if (outputStream != null)
            outputStream.flush();
    }

    public void closeStream() throws java.io.IOException
    {
        writeBytes(null, 0, 0);
        // The wrapped stream is closed only after setCloseOnClose(true); otherwise the caller
        // still owns it and must close it.
        if (outputStream != null && closeOnClose)
            outputStream.close();
    }
}
