package DortaVio;

/**
 * An HTTP/2 WINDOW_UPDATE frame (RFC 7540 6.9) that widens the flow-control window of a
 * stream, or of the connection for stream 0.
 */
class WindowUpdateFrame {

    private int streamId = 0;
    private int increment = 0;

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public int getIncrement() {
        return increment;
    }

    /** The frame: 9-byte header (type 8) and the 31-bit increment. */
    public byte[] encode() {
        byte[] payload = {
            (byte) ((increment >>> 24) & 0x7f), (byte) (increment >>> 16), (byte) (increment >>> 8), (byte) increment
        };
        return Http2Stream.frame(8, 0, streamId, payload, 0, 4);
    }
}
