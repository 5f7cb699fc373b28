package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Vector;

/**
 * Encodes a list of {@link MimePart}s as a multipart MIME body (RFC 2046): each part with
 * its headers between boundary lines, its content encoded as asked (7bit, 8bit, binary,
 * quoted-printable or base64). The result is kept in memory or written to an output.
 */
public class MultipartBody {

    /** Actions of {@link #doAction(int)}. */
    public static final int ACTION_ENCODE_TO_OUTPUT = 3;
    public static final int ACTION_ENCODE = 4;
    public static final int ACTION_RESET = 5;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Object lock;
    private final Vector parts = new Vector();
    private String boundary;
    private String contentType = "multipart/form-data";
    private boolean includeHeaders = false;
    private boolean headerFoldingDisabled = false;
    private int bufferSize = -1;
    private int maxLength = -1;
    private OutputStream output = null;
    private byte[] content = new byte[0];

    /**
     * @param owner the component the encoder works for, or null
     * @param lock  the object to synchronize on, or null for the encoder itself
     */
    public MultipartBody(Object owner, Object lock) {
        this.lock = lock == null ? this : lock;
        boundary = newBoundary();
    }

    private static String newBoundary() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder("boundary");
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        }
        return sb.toString();
    }

    /** The parts to encode; callers add {@link MimePart}s to it. */
    public Vector getParts() {
        return parts;
    }

    public String getBoundary() {
        return boundary;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** True to start the encoded body with the Content-Type header of the message. */
    public void setIncludeHeaders(boolean include) {
        includeHeaders = include;
    }

    public boolean isHeaderFoldingDisabled() {
        return headerFoldingDisabled;
    }

    public void setHeaderFoldingDisabled(boolean disabled) {
        headerFoldingDisabled = disabled;
    }

    /** Size of the blocks written to the output; -1 writes the body at once. */
    public void setBufferSize(int size) {
        bufferSize = size;
    }

    /** Largest body allowed in bytes; -1 for no limit. */
    public void setMaxLength(int length) {
        maxLength = length;
    }

    /** Sets the stream that {@link #ACTION_ENCODE_TO_OUTPUT} writes to. */
    public void setOutput(OutputStream output) {
        this.output = output;
    }

    /** The body encoded by the last encode action. */
    public byte[] getContent() {
        return content;
    }

    /**
     * Reads ("Name") or sets ("Name=Value") a setting: DontFoldHeaders.
     */
    public String config(RequestOption option) {
        if (option.matches("DontFoldHeaders")) {
            if (option.isQuery()) return String.valueOf(headerFoldingDisabled);
            headerFoldingDisabled = option.getBooleanValue();
        }
        return "";
    }

    public void setMode(int action) {
        doAction(action);
    }

    /**
     * Performs an action: 5 resets the parts and the boundary, 4 encodes the body into
     * memory, 3 encodes it to the output.
     */
    public void doAction(int action) {
        synchronized (lock) {
            switch (action) {
                case ACTION_RESET:
                    parts.clear();
                    content = new byte[0];
                    boundary = newBoundary();
                    break;
                case ACTION_ENCODE:
                    content = encode();
                    break;
                case ACTION_ENCODE_TO_OUTPUT:
                    if (output == null) {
                        throw new IllegalStateException("No output was set to encode to.");
                    }
                    content = encode();
                    try {
                        int step = bufferSize > 0 ? bufferSize : content.length;
                        for (int pos = 0; pos < content.length; pos += step) {
                            output.write(content, pos, Math.min(step, content.length - pos));
                        }
                        output.close();
                    } catch (IOException e) {
                        throw new java.io.UncheckedIOException("Cannot write the MIME body: " + e.getMessage(), e);
                    } finally {
                        output = null;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown MIME action " + action + ".");
            }
        }
    }

    private byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (includeHeaders) {
                writeText(out, header("Content-Type", contentType + "; boundary=\"" + boundary + "\"") + "\r\n");
            }
            for (int i = 0; i < parts.size(); i++) {
                MimePart part = (MimePart) parts.get(i);
                writeText(out, "--" + boundary + "\r\n");
                writePart(out, part);
                writeText(out, "\r\n");
            }
            writeText(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Cannot encode the MIME part: " + e.getMessage(), e);
        }
        if (maxLength > 0 && out.size() > maxLength) {
            throw new IllegalStateException("The MIME body is longer than the maximum of " + maxLength + " bytes.");
        }
        return out.toByteArray();
    }

    private void writePart(ByteArrayOutputStream out, MimePart part) throws IOException {
        String cte = part.getEncodingHeader();
        if (cte == null) {
            cte = encodingName(part.getEncoding());
        }
        if (part.getHeaders().length() > 0) {
            writeText(out, part.getHeaders());
        } else {
            StringBuilder disposition = new StringBuilder(part.getDisposition().length() > 0 ? part.getDisposition() : "form-data");
            if (part.getName().length() > 0) {
                disposition.append("; name=\"").append(part.getName()).append('"');
            }
            if (part.getFileNameAttribute().length() > 0) {
                disposition.append("; filename=\"").append(part.getFileNameAttribute()).append('"');
            }
            writeText(out, header("Content-Disposition", disposition.toString()));
            if (part.getContentType() != null && part.getContentType().length() > 0) {
                writeText(out, header("Content-Type", part.getContentType()));
            }
        }
        if (cte.length() > 0 && part.getHeaders().toLowerCase().indexOf("content-transfer-encoding") < 0) {
            writeText(out, header("Content-Transfer-Encoding", cte));
        }
        writeText(out, "\r\n");
        byte[] data = part.getBytes();
        if (cte.equalsIgnoreCase("base64")) {
            String b64 = Base64.getMimeEncoder().encodeToString(data);
            writeText(out, b64);
        } else if (cte.equalsIgnoreCase("quoted-printable")) {
            writeText(out, quotedPrintable(data));
        } else {
            out.write(data);
        }
    }

    private static String encodingName(int encoding) {
        switch (encoding) {
            case MimePart.ENCODING_QUOTED_PRINTABLE: return "quoted-printable";
            case MimePart.ENCODING_BASE64: return "base64";
            case MimePart.ENCODING_8BIT: return "8bit";
            case MimePart.ENCODING_BINARY: return "binary";
            default: return "";
        }
    }

    /** A header line, folded at 76 characters unless folding is disabled. */
    private String header(String name, String value) {
        String line = name + ": " + value;
        if (headerFoldingDisabled || line.length() <= 76) {
            return line + "\r\n";
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        while (line.length() - start > 76) {
            int cut = line.lastIndexOf("; ", start + 76);
            if (cut <= start) {
                break;
            }
            sb.append(line, start, cut + 1).append("\r\n ");
            start = cut + 2;
        }
        sb.append(line.substring(start)).append("\r\n");
        return sb.toString();
    }

    private static String quotedPrintable(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int lineLength = 0;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                sb.append("\r\n");
                i++;
                lineLength = 0;
                continue;
            }
            String piece = (b >= 33 && b <= 126 && b != '=') || b == ' ' || b == '\t'
                    ? String.valueOf((char) b)
                    : "=" + Character.toUpperCase(Character.forDigit(b >> 4, 16)) + Character.toUpperCase(Character.forDigit(b & 15, 16));
            if (lineLength + piece.length() > 75) {
                sb.append("=\r\n");
                lineLength = 0;
            }
            sb.append(piece);
            lineLength += piece.length();
        }
        return sb.toString();
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Drops the parts, the content and the output. */
    public void release() {
        synchronized (lock) {
            parts.clear();
            content = new byte[0];
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    // closing only
                }
                output = null;
            }
        }
    }

    public void dispose() {
        release();
    }
}
