/*
 * Holds per-connection HTTP/2 client state over an HttpConnection: header tables, settings,
 * flow-control windows and stream numbering. sendPreface writes the connection preface, a settings
 * frame and a window update. Each sendHeaders opens a new Http2Stream, and later sendData, flush
 * and sendFrame calls go to that most recent stream. Raw writes, headers, trailers and close are
 * passed straight to the connection.
 */
package DortaVio;

import java.util.Vector;

class Http2Session {
    private HttpConnection connection = null;
    /**
     * Separate tables for encoding outgoing headers and decoding incoming ones; reset empties
     * both.
     */
    private HeaderTable headerEncodeTable = new HeaderTable();
    private HeaderTable headerDecodeTable = new HeaderTable();
    /**
     * Only the stream opened by the latest sendHeaders; earlier streams are no longer reachable
     * from here.
     */
    private Http2Stream streamManager = null;
    private boolean prefaceSent = false;
    /**
     * Starts at 1 and rises by 2 per stream, giving 1, 3, 5, the odd ids HTTP/2 uses for
     * client-started streams.
     */
    private int nextStreamId = 1;
    private int headerTableSize = 4096;
    private int enablePush = 0;
    private int maxConcurrentStreams = 100;
    private int maxConnectionWindow = 2097152;
    private int initialWindowSize = 65535;
    private int maxFrameSize = 16384;
    private int maxHeaderListSize = 32768;
    /**
     * sendPreface adds maxConnectionWindow to the starting 65535, so with the defaults this
     * becomes 65535 + 2097152 = 2162687.
     */
    public int connectionWindow = 65535;
    public int streamWindow = 65535;
    private String debugData = "";

    public HeaderTable getHeaderEncodeTable() {
        return this.headerEncodeTable;
    }

    public HeaderTable getHeaderDecodeTable() {
        return this.headerDecodeTable;
    }

    public int getMaxConcurrentStreams() {
        // Reads the limit from the connection, not from the maxConcurrentStreams field that the
        // setter and sendPreface use.
        return this.connection.getMaxConcurrentStreams();
    }

    public int getHeaderTableSize() {
        return this.headerTableSize;
    }

    public int getEnablePush() {
        return this.enablePush;
    }

    public int getMaxConnectionWindow() {
        return this.maxConnectionWindow;
    }

    public int getInitialWindowSize() {
        return this.initialWindowSize;
    }

    public int getMaxFrameSize() {
        return this.maxFrameSize;
    }

    public String getDebugData() {
        return this.debugData;
    }

    public void setHeaderTableSize(int headerTableSize2) {
        this.headerTableSize = headerTableSize2;
    }

    public void setEnablePush(int enablePush2) {
        this.enablePush = enablePush2;
    }

    public void setMaxConcurrentStreams(int maxConcurrentStreams2) {
        this.maxConcurrentStreams = maxConcurrentStreams2;
    }

    public void setMaxConnectionWindow(int maxConnectionWindow2) {
        this.maxConnectionWindow = maxConnectionWindow2;
    }

    /**
     * Sets initialWindowSize despite the method's name.
     */
    public void setMaxWindowSize(int initialWindowSize2) {
        this.initialWindowSize = initialWindowSize2;
    }

    public void setMaxFrameSize(int maxFrameSize2) {
        this.maxFrameSize = maxFrameSize2;
    }

    public void setMaxHeaderListSize(int maxHeaderListSize2) {
        this.maxHeaderListSize = maxHeaderListSize2;
    }

    public void setDebugData(String debugData2) {
        this.debugData = debugData2;
    }

    public boolean isPrefaceSent() {
        return this.prefaceSent;
    }

    Http2Session(HttpConnection connection2) {
        this.connection = connection2;
        reset();
    }

    /**
     * Only clears the reference; close is the method that closes the connection.
     */
    public void detach() {
        this.connection = null;
    }

    /**
     * Returns the protocol state to its defaults and forgets the current stream.
     * maxConnectionWindow, maxFrameSize, streamWindow and debugData are left as they are.
     */
    public void reset() {
        this.streamManager = null;
        this.headerEncodeTable.clear();
        this.headerDecodeTable.clear();
        this.headerTableSize = 4096;
        this.enablePush = 0;
        this.maxConcurrentStreams = 100;
        this.initialWindowSize = 65535;
        this.maxHeaderListSize = 32768;
        this.prefaceSent = false;
        this.nextStreamId = 1;
        this.connectionWindow = 65535;
    }

    public void sendPreface() {
        this.connection.sendText("PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n");
        CounterRecord settings = new CounterRecord();
        // The settings frame carries maxConcurrentStreams and maxConnectionWindow, so their
        // setters take effect here only if called before sendPreface.
        settings.setThird(this.maxConcurrentStreams);
        settings.setFourth(this.maxConnectionWindow);
        writeBytes(settings.encode());
        WindowUpdateFrame update = new WindowUpdateFrame();
        update.setIncrement(this.maxConnectionWindow);
        writeBytes(update.encode());
        this.connectionWindow += this.maxConnectionWindow;
        this.prefaceSent = true;
    }

    public void sendHeaders(Vector headers, boolean close) {
        this.streamManager = new Http2Stream(this);
        this.streamManager.setStreamId(this.nextStreamId);
        this.streamManager.sendHeaders(headers, close);
        // The id advances after the headers are sent, so the next stream gets the next odd id.
        this.nextStreamId += 2;
    }

    public void sendData(byte[] data, int offset, int len, boolean close) {
        if (this.streamManager.getOutput() != null) {
            this.streamManager.sendData(data, offset, len, close);
        }
    }

    public void flush() {
        if (this.streamManager.getOutput() != null) {
            this.streamManager.flush();
        }
    }

    public void resetSession() {
        reset();
    }

    public void close() {
        this.connection.closeConnection();
    }

    public void sendFrame(byte[] content, int frameType, boolean flush) {
        // Unlike sendData and flush, this also checks that a stream exists, so a frame sent with
        // no open stream is dropped.
        if (this.streamManager != null && this.streamManager.getOutput() != null) {
            this.streamManager.sendFrame(content, frameType, flush);
        }
    }

    public void writeBytes(byte[] bytes) {
        this.connection.writeBytes(bytes);
    }

    public void writeSegment(byte[] bytes, int off, int len, int stripeSize) {
        this.connection.writeSegment(bytes, off, len, stripeSize);
    }

    public void writeObject(int offset, Object bytes) {
        this.connection.writeObject(offset, bytes);
    }

    public void writeHeader(String name, String value) {
        this.connection.writeHeader(name, value);
    }

    public void writeTrailer(String name, String value) {
        this.connection.writeTrailer(name, value);
    }
}
