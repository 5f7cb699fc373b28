/*
 * Removes dot-stuffing from a stream: a dot that starts a line, at stream start or right after a
 * line feed, is dropped, so two dots at a line start become one. Source bytes are read into an
 * internal buffer that grows to the requested length, and atLineStart carries the line state
 * across calls, so a line split between two reads is still handled.
 */
package DortaVio;

import java.io.IOException;
import java.io.InputStream;

class DotUnstuffingInputStream extends InputStream {
    private byte[] buffer = new byte[0];
    private int bufferStart = 0;
    private int bufferLength = 0;
    private boolean atLineStart = true;
    InputStream source;

    DotUnstuffingInputStream(InputStream source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        byte[] arr = new byte[1];
        int ret = this.read(arr, 0, 1);
        return ret == -1?-1:arr[0] & 255;
    }

    @Override
    public int read(byte[] out, int start, int length) throws IOException {
        int outIndex;
        // The source is read only when the buffered bytes cannot fill the request; at source end
        // any buffered bytes are still returned, and -1 comes only once the buffer is empty.
        if(length > this.bufferLength) {
            byte[] old = this.buffer;
            this.buffer = new byte[length];
            System.arraycopy(old, this.bufferStart, this.buffer, 0, this.bufferLength);
            int n = this.source.read(this.buffer, this.bufferLength, length - this.bufferLength);
            if(n == -1) {
                if(this.bufferLength == 0) {
                    return -1;
                }
            } else {
                this.bufferLength += n;
            }

            this.bufferStart = 0;
        }

        outIndex = 0;
        int end = this.bufferStart + this.bufferLength;

        while(outIndex < length && this.bufferStart < end) {
            // a dot at the start of a line is a stuffing dot and is dropped
            if(this.buffer[this.bufferStart] == 46 && this.atLineStart) {
                this.bufferStart++;
                this.atLineStart = false;
            } else {
                // Only a line feed starts a new line, so a dot after any other byte, a lone
                // carriage return included, is kept.
                this.atLineStart = this.buffer[this.bufferStart] == 10;
                out[start + outIndex++] = this.buffer[this.bufferStart++];
            }
        }

        this.bufferLength = end - this.bufferStart;
        // only a stuffing dot was read: read on, so that no byte is reported as 0 read
        if(outIndex == 0 && length > 0) {
            return this.read(out, start, length);
        }
        return outIndex;
    }

    @Override
    public void close() throws IOException {
        this.source.close();
    }
}
