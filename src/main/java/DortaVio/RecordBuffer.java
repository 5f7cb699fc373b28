package DortaVio;

import java.io.ByteArrayOutputStream;

/**
 * Buffer that records the data of an interaction in memory (the RecordToString setting).
 */
class RecordBuffer {

    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    /** Starts a new recording, dropping what was recorded before. */
    synchronized void start() {
        data.reset();
    }

    synchronized void write(byte[] b) {
        data.write(b, 0, b.length);
    }

    /** The bytes recorded so far. */
    synchronized byte[] getContents() {
        return data.toByteArray();
    }
}
