/*
 * Holds the state of a single transfer: buffer, byte offsets, counters, remote and local names,
 * and the streams in use. For downloads, openLocalFile opens the local file and applies the
 * overwrite and resume rules; for uploads, the static openUploadStream opens a file, reports its
 * length and skips to the start offset. Callers can supply their own streams through
 * setOutputStream and setInputStream and choose whether close() closes them. close() flushes,
 * optionally closes, clears both streams and marks the state closed.
 */
package DortaVio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class TransferState {
    private byte[] buffer = null;
    private long startByte = 0;
    private long position = 0;
    private long bytesRead = 0;
    private long bytesWritten = 0;
    private long totalSize = 0;
    private long chunkSize = 0;
    private long rateLimit = 0;
    /**
     * Starts true, becomes false when openLocalFile, setOutputStream or setInputStream runs, and
     * is set true again by close().
     */
    private boolean closed = true;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    /**
     * Decides whether close() closes the streams or only lets go of them; openLocalFile sets it
     * true because it opened the file itself.
     */
    private boolean closeStreams = true;
    private TransferListener listener = null;
    private String remotePath = "";
    private String localFile = "";
    public IntStack options = new IntStack();
    public long transferred = 0;

    public void setBuffer(byte[] bArr) {
        this.buffer = bArr;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    public long getStartByte() {
        return this.startByte;
    }

    public void setStartByte(long j) {
        this.startByte = j;
    }

    public long getPosition() {
        return this.position;
    }

    public void setPosition(long j) {
        this.position = j;
    }

    public long getChunkSize() {
        return this.chunkSize;
    }

    public void setChunkSize(long j) {
        this.chunkSize = j;
    }

    public long getRateLimit() {
        return this.rateLimit;
    }

    public void setRateLimit(long j) {
        this.rateLimit = j;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public void setTotalSize(long j) {
        this.totalSize = j;
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public TransferListener getListener() {
        return this.listener;
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public long getBytesRead() {
        return this.bytesRead;
    }

    /**
     * The counters only accumulate; nothing in this class resets them.
     */
    public void addBytesRead(long j) {
        this.bytesRead += j;
    }

    public long getBytesWritten() {
        return this.bytesWritten;
    }

    public void addBytesWritten(long j) {
        this.bytesWritten += j;
    }

    public void setRemotePath(String str) {
        this.remotePath = str;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public void setLocalFile(String str) {
        this.localFile = str;
    }

    public String getLocalFile() {
        return this.localFile;
    }

    TransferState(String str, byte[] bArr) {
        this.remotePath = str;
        this.buffer = bArr;
    }

    public void close() {
        // The output is flushed even when it will not be closed, so caller-owned streams receive
        // buffered data; flush and close errors are ignored.
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
            } catch (IOException e) {
            }
            if (this.closeStreams) {
                try {
                    this.outputStream.close();
                } catch (IOException e2) {
                }
            }
            this.outputStream = null;
        }
        if (this.inputStream != null) {
            if (this.closeStreams) {
                try {
                    this.inputStream.close();
                } catch (IOException e3) {
                }
            }
            this.inputStream = null;
        }
        this.closed = true;
    }

    /**
     * Here z means overwrite. An existing file with overwrite off and startByte 0 fails with 1108,
     * and startByte > 0 with a missing file fails with 1107. An empty path opens no stream but
     * still marks the state open.
     */
    public void openLocalFile(String str, boolean z) throws AeadTagException {
        if (str.length() > 0) {
            File file = new File(str);
            if (!z && file.exists() && this.startByte == 0) {
                throw new AeadTagException(1108, "Cannot download file: LocalFile exists and Overwrite is set to false.");
            }
            if (this.startByte > 0 && !file.exists()) {
                throw new AeadTagException(1107, "Cannot download file: LocalFile does not exist and StartByte > 0");
            }
            try {
                // The file is truncated only when overwrite is on and startByte is 0; otherwise it
                // is appended to. For example, startByte 500 on an existing file appends whatever
                // z is.
                this.outputStream = new FileOutputStream(str, !z || this.startByte > 0);
            } catch (IOException e) {
                throw new AeadTagException(306, "Cannot create file: " + AeadTagException.describe(e));
            }
        }
        this.localFile = str;
        this.closeStreams = true;
        this.closed = false;
    }

    /**
     * The full file length goes into jArr[0], not the remaining bytes. For example, a 1000-byte
     * file with j = 400 reports 1000, and the stream is skipped 400 bytes. The caller owns the
     * returned stream.
     */
    public static InputStream openUploadStream(String str, long[] jArr, long j) throws AeadTagException {
        if (str.length() == 0) {
            throw new AeadTagException(1107, "You must set LocalFile or UploadStream before attempting to upload.");
        }
        File file = new File(str);
        if (!file.exists()) {
            throw new AeadTagException(1107, "Cannot upload file: LocalFile does not exist.");
        }
        jArr[0] = file.length();
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(str);
        } catch (IOException e) {
            throw new AeadTagException(303, "Cannot open LocalFile: " + AeadTagException.describe(e));
        }
        if (j > 0) {
            try {
                inputStream.skip(j);
            } catch (IOException e) {
                throw new AeadTagException(303, "Cannot seek into LocalFile: " + AeadTagException.describe(e));
            }
        }
        return inputStream;
    }

    /**
     * z decides whether close() later closes this caller-supplied stream.
     */
    public void setOutputStream(OutputStream outputStream, boolean z) {
        this.closed = false;
        this.outputStream = outputStream;
        this.closeStreams = z;
    }

    /**
     * Besides storing the stream, this records its name as the local file and resets position to
     * 0.
     */
    public void setInputStream(String str, InputStream inputStream, boolean z) {
        this.localFile = str;
        this.closed = false;
        this.inputStream = inputStream;
        this.closeStreams = z;
        this.position = 0;
    }
}
