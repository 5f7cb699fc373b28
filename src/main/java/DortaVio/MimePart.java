package DortaVio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * One part of a MIME multipart message: its name, file name and disposition, content
 * type, transfer encoding and extra headers, and its content as text, bytes, a stream
 * or a file.
 */
public class MimePart implements Cloneable {

    /** Transfer encodings of the content. */
    public static final int ENCODING_7BIT = 0;
    public static final int ENCODING_QUOTED_PRINTABLE = 1;
    public static final int ENCODING_BASE64 = 2;
    public static final int ENCODING_8BIT = 3;
    public static final int ENCODING_BINARY = 4;

    private String name = "";
    private String fileNameAttribute = "";
    private String filePath = "";
    private String disposition = "";
    private String contentType = null;
    private String contentTransferEncoding = "";
    private int encoding = ENCODING_7BIT;
    private String encodingHeader = null;
    private String headers = "";
    private byte[] data = null;
    private InputStream inputStream = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The file name sent in the Content-Disposition header. */
    public String getFileNameAttribute() {
        return fileNameAttribute;
    }

    public void setFileNameAttribute(String fileName) {
        fileNameAttribute = fileName == null ? "" : fileName;
    }

    /** The file whose bytes are the content. */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String path) {
        filePath = path == null ? "" : path;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition == null ? "" : disposition;
    }

    /** The content type used when none was set. */
    protected String getDefaultContentType() {
        return "text/plain";
    }

    public String getContentType() {
        return contentType == null ? getDefaultContentType() : contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** The Content-Transfer-Encoding asked for by the user, or empty. */
    public String getContentTransferEncoding() {
        return contentTransferEncoding;
    }

    public void setContentTransferEncoding(String value) {
        contentTransferEncoding = value == null ? "" : value;
    }

    public int getEncoding() {
        return encoding;
    }

    /** Sets how the content is encoded: 0 7bit, 1 quoted-printable, 2 base64, 3 8bit, 4 binary. */
    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    /**
     * The Content-Transfer-Encoding header value written for the part: null for the one of
     * the encoding, empty for none.
     */
    public String getEncodingHeader() {
        return encodingHeader;
    }

    public void setEncodingHeader(String header) {
        encodingHeader = header;
    }

    /** Extra header lines (each ending with CRLF) that replace the generated headers. */
    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers == null ? "" : headers;
    }

    public void setData(byte[] data) {
        this.data = data;
        this.inputStream = null;
    }

    public void setContent(byte[] data) {
        setData(data);
    }

    public void setContent(String text) {
        setData(text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    /** The content as UTF-8 text. */
    public String getContent() {
        try {
            return new String(getBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream stream) {
        inputStream = stream;
        if (stream != null) {
            data = null;
        }
    }

    /**
     * The bytes of the content: the data set, else the stream (read once), else the file.
     */
    public byte[] getBytes() throws IOException {
        if (data != null) {
            return data;
        }
        if (inputStream != null) {
            data = readAll(inputStream);
            inputStream = null;
            return data;
        }
        if (filePath.length() > 0) {
            InputStream in = new FileInputStream(filePath);
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        }
        return new byte[0];
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** An input stream over the content bytes. */
    public InputStream openContent() throws IOException {
        return new ByteArrayInputStream(getBytes());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
