package DortaVio;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * An HTTP/2 SETTINGS frame (RFC 7540 6.5): parameters by identifier, 1 HEADER_TABLE_SIZE,
 * 2 ENABLE_PUSH, 3 MAX_CONCURRENT_STREAMS, 4 INITIAL_WINDOW_SIZE, 5 MAX_FRAME_SIZE,
 * 6 MAX_HEADER_LIST_SIZE.
 */
class CounterRecord {

    private final Map<Integer, Integer> values = new TreeMap<Integer, Integer>();

    public void setThird(int maxConcurrentStreams) {
        values.put(3, maxConcurrentStreams);
    }

    public void setFourth(int initialWindowSize) {
        values.put(4, initialWindowSize);
    }

    /** The frame: 9-byte header (type 4, stream 0) and 6 bytes per parameter. */
    public byte[] encode() {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (Map.Entry<Integer, Integer> e : values.entrySet()) {
            int id = e.getKey();
            int v = e.getValue();
            payload.write(id >> 8);
            payload.write(id);
            payload.write(v >>> 24);
            payload.write(v >>> 16);
            payload.write(v >>> 8);
            payload.write(v);
        }
        return Http2Stream.frame(4, 0, 0, payload.toByteArray(), 0, payload.size());
    }
}
