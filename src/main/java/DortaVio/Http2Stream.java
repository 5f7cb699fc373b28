package DortaVio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * One HTTP/2 stream of a session: sends the request headers (HPACK encoded, with the
 * session's encode table) and the body as frames, buffered until flushed.
 */
class Http2Stream {

    static final int TYPE_DATA = 0;
    static final int TYPE_HEADERS = 1;
    static final int TYPE_CONTINUATION = 9;
    static final int FLAG_END_STREAM = 1;
    static final int FLAG_END_HEADERS = 4;

    private final Http2Session session;
    private int streamId = 1;
    private ByteArrayOutputStream output = new ByteArrayOutputStream();

    Http2Stream(Http2Session session) {
        this.session = session;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    /** The frames not yet flushed; null once the stream was ended and flushed. */
    public ByteArrayOutputStream getOutput() {
        return output;
    }

    /**
     * Sends the header fields: HeaderEntry items, {name, value} arrays or "name: value"
     * texts. Names are sent in lower case.
     * @param endStream true when no body follows
     */
    public void sendHeaders(Vector headers, boolean endStream) {
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        HeaderTable table = session.getHeaderEncodeTable();
        for (Object h : headers) {
            String name;
            String value;
            if (h instanceof HeaderEntry) {
                name = ((HeaderEntry) h).getName();
                value = ((HeaderEntry) h).getValue();
            } else if (h instanceof String[]) {
                name = ((String[]) h)[0];
                value = ((String[]) h)[1];
            } else {
                String s = String.valueOf(h);
                int colon = s.indexOf(':', 1);
                name = colon < 0 ? s : s.substring(0, colon).trim();
                value = colon < 0 ? "" : s.substring(colon + 1).trim();
            }
            encodeField(block, table, name.toLowerCase(), value);
        }
        byte[] bytes = block.toByteArray();
        int max = session.getMaxFrameSize();
        int pos = 0;
        boolean first = true;
        do {
            int n = Math.min(max, bytes.length - pos);
            boolean last = pos + n >= bytes.length;
            int flags = (last ? FLAG_END_HEADERS : 0) | (first && endStream ? FLAG_END_STREAM : 0);
            write(frame(first ? TYPE_HEADERS : TYPE_CONTINUATION, flags, streamId, bytes, pos, n));
            pos += n;
            first = false;
        } while (pos < bytes.length);
        if (endStream) {
            flush();
            output = null;
        }
    }

    private static void encodeField(ByteArrayOutputStream out, HeaderTable table, String name, String value) {
        int full = table.indexOf(name, value);
        if (full > 0) {
            // indexed header field
            writeInt(out, 0x80, 7, full);
            return;
        }
        int nameIndex = table.indexOfName(name);
        boolean sensitive = name.equals("authorization") || name.equals("proxy-authorization") || name.equals("cookie");
        if (sensitive) {
            // literal never indexed
            writeInt(out, 0x10, 4, nameIndex);
        } else {
            // literal with incremental indexing
            writeInt(out, 0x40, 6, nameIndex);
            table.add(name, value);
        }
        if (nameIndex == 0) {
            writeString(out, name);
        }
        writeString(out, value);
    }

    private static void writeInt(ByteArrayOutputStream out, int prefix, int bits, int value) {
        int max = (1 << bits) - 1;
        if (value < max) {
            out.write(prefix | value);
            return;
        }
        out.write(prefix | max);
        value -= max;
        while (value >= 128) {
            out.write((value & 127) | 128);
            value >>>= 7;
        }
        out.write(value);
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeInt(out, 0, 7, b.length);
        out.write(b, 0, b.length);
    }

    /**
     * Sends body bytes as DATA frames of at most the session's frame size.
     * @param endStream true for the last part of the body
     */
    public void sendData(byte[] data, int offset, int length, boolean endStream) {
        int max = session.getMaxFrameSize();
        int pos = offset;
        int end = offset + length;
        do {
            int n = Math.min(max, end - pos);
            boolean last = pos + n >= end;
            write(frame(TYPE_DATA, last && endStream ? FLAG_END_STREAM : 0, streamId, data, pos, n));
            session.connectionWindow -= n;
            session.streamWindow -= n;
            pos += n;
        } while (pos < end);
        if (endStream) {
            flush();
            output = null;
        }
    }

    /** Sends a frame of the given type on this stream. */
    public void sendFrame(byte[] content, int frameType, boolean flush) {
        write(frame(frameType, 0, streamId, content, 0, content.length));
        if (flush) {
            flush();
        }
    }

    private void write(byte[] frame) {
        if (output == null) {
            throw new IllegalStateException("HTTP/2 stream " + streamId + " is closed.");
        }
        output.write(frame, 0, frame.length);
    }

    /** Writes the buffered frames to the connection. */
    public void flush() {
        if (output != null && output.size() > 0) {
            session.writeBytes(output.toByteArray());
            output.reset();
        }
    }

    /** An HTTP/2 frame: 24-bit length, type, flags, 31-bit stream id, payload. */
    static byte[] frame(int type, int flags, int streamId, byte[] payload, int offset, int length) {
        byte[] f = new byte[9 + length];
        f[0] = (byte) (length >>> 16);
        f[1] = (byte) (length >>> 8);
        f[2] = (byte) length;
        f[3] = (byte) type;
        f[4] = (byte) flags;
        f[5] = (byte) ((streamId >>> 24) & 0x7f);
        f[6] = (byte) (streamId >>> 16);
        f[7] = (byte) (streamId >>> 8);
        f[8] = (byte) streamId;
        System.arraycopy(payload, offset, f, 9, length);
        return f;
    }
}
