package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Collects bytes and decodes them as text in a charset (ISO-8859-1 when the charset
 * is unknown or not set).
 */
class DecodingBuffer {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private String charset = "ISO-8859-1";

    void setCharset(String charset) {
        this.charset = charset == null || charset.trim().length() == 0 ? "ISO-8859-1" : charset.trim();
    }

    void append(byte b) {
        bytes.write(b);
    }

    /** The bytes collected so far as text. */
    String decode() {
        try {
            return new String(bytes.toByteArray(), charset);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }
}
