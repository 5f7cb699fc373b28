package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Collects the response body of an {@link HttpRequest} in memory. A subclass attaches
 * itself to the request as the receiver of the body blocks, which it passes to
 * {@link #write(int, byte[], int, int)}.
 */
public abstract class AbstractStream {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /** Registers this stream as the receiver of the request's body blocks. */
    protected abstract void attach(HttpRequest hr);

    /** Removes this stream from the request. */
    protected abstract void detach(HttpRequest hr);

    /**
     * Adds the bytes of a download (direction 1) block to the buffer.
     */
    protected void write(int direction, byte[] b, int offset, int length) {
        if (direction == 1 && b != null) {
            synchronized (buffer) {
                buffer.write(b, offset, length);
            }
        }
    }

    /** The bytes collected so far. */
    public byte[] toByteArray() {
        synchronized (buffer) {
            return buffer.toByteArray();
        }
    }

    /**
     * Sends the request with the given method and returns the response body as UTF-8 text.
     */
    public String send(HttpRequest hr, String method) throws SqlException {
        return decode(transfer(hr, null, method), "utf-8");
    }

    /**
     * GETs the URL and returns the response body decoded with the given charset.
     */
    public String readString(HttpRequest hr, String url, String charset) throws SqlException {
        return decode(transfer(hr, url, "GET"), charset);
    }

    /** GETs the URL and returns the response body. */
    public byte[] readBytes(HttpRequest hr, String url) throws SqlException {
        return transfer(hr, url, "GET");
    }

    private byte[] transfer(HttpRequest hr, String url, String method) throws SqlException {
        synchronized (buffer) {
            buffer.reset();
        }
        attach(hr);
        try {
            if (url != null) {
                hr.sendRequest(url);
            }
            hr.send(method);
        } finally {
            detach(hr);
        }
        return toByteArray();
    }

    private static String decode(byte[] data, String charset) {
        try {
            return new String(data, charset == null || charset.length() == 0 ? "utf-8" : charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data, java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
