/*
 * Presents the bytes of a DataSource from a start offset up to start plus length as an
 * InputStream. Every read first seeks the source to this stream's own position, so it does not
 * depend on where other users left the source's offset. The end offset limits every read and skip.
 */
package DortaVio;

import java.io.IOException;
import java.io.InputStream;

class CacheInputStream extends InputStream {

	DataSource source;
    long end;
    long position;

    public CacheInputStream(DataSource dataFile, long startPosition, long length) {
        this.source = dataFile;
        this.position = startPosition;
        this.end = startPosition + length;
    }

    @Override
    public int available() {
        return (int) (this.end - this.position);
    }

    @Override
    public int read() throws IOException {
        if (this.position == this.end) {
            return -1;
        }
        this.source.seek(this.position);
        this.position++;
        return this.source.readByte() & 255;
    }

    @Override
    public int read(byte[] bArr, int off, int len) throws IOException {
        // A request that runs past the window is shortened to what remains, and only when nothing
        // remains does it report end of stream with -1.
        if (len > this.end - this.position) {
            len = (int) (this.end - this.position);
            if (len == 0) {
                return -1;
            }
        }
        this.source.seek(this.position);
        int i = this.source.read(bArr, off, len);
        if (i > 0) {
            this.position += (long) i;
        }
        return i;
    }

    @Override
    public long skip(long n) {
        if (n < 0) {
            return 0;
        }
        if (n > this.end - this.position) {
            n = this.end - this.position;
        }
        this.position += n;
        return n;
    }
}
