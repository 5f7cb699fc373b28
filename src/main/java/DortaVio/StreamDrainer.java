/*
 * Buffered stream reader that registers itself with its StreamHandler when constructed. drain()
 * reads whatever remains in the stream and ignores any IOException.
 */
package DortaVio;

import java.io.IOException;
import java.io.InputStream;

public class StreamDrainer extends BufferedStreamReader {
    public StreamDrainer(InputStream inputStream, StreamHandler osspeEncryption, int size, int limit, boolean closeOnEnd) {
        super(inputStream, osspeEncryption, size, limit, closeOnEnd);
        osspeEncryption.register(this);
    }

    public void drain() {
        try {
            readRemaining();
        } catch (IOException e) {
        }
    }
}
