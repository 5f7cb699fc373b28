package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.KeyManager;

/**
 * One HTTP/1.1 connection to an endpoint, kept alive between requests and pooled by
 * {@link ConnectionQueue}. It opens the socket directly, through an HTTP proxy or a
 * firewall (TUNNEL, SOCKS4, SOCKS5), secures it with TLS for https, writes requests
 * (request line, headers, Content-Length body) and reads responses (status line,
 * headers, chunked, Content-Length or close-delimited bodies), reporting them to a
 * {@link ConnectionEventHandler}.
 */
class HttpConnection {

    private static final int BLOCK_SIZE = 8192;

    private String poolKey;
    private long expireTime = -1L;
    private final Hashtable<String, String> options;

    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private boolean closed = false;
    private boolean idle = false;
    private boolean viaProxy = false;
    private String endpoint = "";
    private LogWriter logWriter;

    private final Hashtable<String, String> streamHeaders = new Hashtable<String, String>();
    private final Hashtable<String, String> streamTrailers = new Hashtable<String, String>();
    private final ByteArrayOutputStream streamData = new ByteArrayOutputStream();

    HttpConnection(String poolKey, Hashtable<String, String> options) {
        this.poolKey = poolKey;
        this.options = options == null ? new Hashtable<String, String>() : options;
    }

    public String getPoolKey() {
        return poolKey;
    }

    public void setPoolKey(String poolKey) {
        this.poolKey = poolKey;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /** Marks the connection as idle in its pool. */
    public void markIdle() {
        idle = true;
    }

    public void setLogWriter(LogWriter writer) {
        logWriter = writer;
    }

    /** Logs a message of the given module through the connection's log writer. */
    public void log(int level, String message, String module) {
        if (logWriter != null) {
            logWriter.log(level, module, message);
        }
    }

    public boolean isOpen() {
        return socket != null && !closed && socket.isConnected() && !socket.isClosed();
    }

    /** True when the connection sends requests to a proxy with absolute URIs. */
    public boolean isViaProxy() {
        return viaProxy;
    }

    /** The scheme://host:port this connection is open to, or empty. */
    public String getEndpoint() {
        return endpoint;
    }

    /**
     * True when the connection can still be used: not closed, and when idle, not closed
     * by the remote end in the meantime.
     */
    public boolean isValid() {
        if (closed) {
            return false;
        }
        if (socket == null) {
            return true;
        }
        if (!socket.isConnected() || socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()) {
            return false;
        }
        if (idle) {
            int saved = 0;
            try {
                saved = socket.getSoTimeout();
                socket.setSoTimeout(1);
                in.read();
                // an idle connection has no data waiting; data or end of stream means it cannot be reused
                return false;
            } catch (SocketTimeoutException e) {
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                try {
                    socket.setSoTimeout(saved);
                } catch (IOException e) {
                    // the connection is closed; isValid answered already
                }
            }
        }
        return true;
    }

    /**
     * Opens the connection to scheme://host:port.
     * @param proxy     HTTP proxy to use, or null
     * @param firewall  firewall to go through, or null
     * @param check     decides on the server certificate for https, or null
     */
    public void open(String scheme, String host, int port, int timeoutMillis, ProxySettings proxy,
                     FirewallSettings firewall, boolean tunnelAlways, SocketEngine.CertificateCheck check,
                     KeyManager[] keyManagers, String sslProtocols) throws IOException {
        close();
        closed = false;
        idle = false;
        boolean ssl = "https".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme);
        int fwType = SocketEngine.FIREWALL_NONE;
        String fwHost = "";
        int fwPort = 0;
        String fwUser = "";
        String fwPassword = "";
        if (firewall != null && firewall.getType() != 0 && firewall.getHost().length() > 0) {
            fwType = firewall.getType();
            fwHost = firewall.getHost();
            fwPort = firewall.getPort();
            fwUser = firewall.getUser();
            fwPassword = firewall.getPassword();
        }
        Socket s;
        viaProxy = false;
        if (proxy != null && proxy.isUseProxy() && proxy.getServer().length() > 0) {
            log(2, "Connecting to proxy " + proxy.getServer() + ":" + proxy.getPort(), "HTTP");
            s = SocketEngine.openSocket(proxy.getServer(), proxy.getPort(), timeoutMillis, fwType, fwHost, fwPort, fwUser, fwPassword);
            if (ssl || tunnelAlways) {
                s.setSoTimeout(timeoutMillis);
                SocketEngine.tunnel(s, host, port, proxyAuthorization(proxy, host));
            } else {
                viaProxy = true;
            }
        } else {
            log(2, "Connecting to " + host + ":" + port
                    + (fwType != SocketEngine.FIREWALL_NONE ? " through " + SocketEngine.firewallName(fwType) + " firewall " + fwHost + ":" + fwPort : ""), "HTTP");
            s = SocketEngine.openSocket(host, port, timeoutMillis, fwType, fwHost, fwPort, fwUser, fwPassword);
        }
        s.setSoTimeout(timeoutMillis); // the TLS handshake too waits no longer than Timeout
        if (ssl) {
            s = SocketEngine.startTls(s, host, port, check, keyManagers, sslProtocols);
            log(2, "TLS negotiated: " + ((javax.net.ssl.SSLSocket) s).getSession().getProtocol(), "SSL");
        }
        s.setSoTimeout(timeoutMillis);
        socket = s;
        in = new java.io.BufferedInputStream(s.getInputStream(), BLOCK_SIZE);
        out = new java.io.BufferedOutputStream(s.getOutputStream(), BLOCK_SIZE);
        endpoint = scheme.toLowerCase() + "://" + host.toLowerCase() + ":" + port;
    }

    /**
     * The Proxy-Authorization value for the proxy: its Basic (or given) authorization, or
     * a SPNEGO (Kerberos) token when the proxy uses Negotiate.
     */
    static String proxyAuthorization(ProxySettings proxy, String targetHost) {
        if (proxy.getAuthType() == ProxySettings.AUTH_NEGOTIATE) {
            byte[] token = SpnegoTokenProvider.getSpnegoToken(targetHost, "", "", proxy.getUser(), proxy.getPassword(),
                    proxy.getServer(), "", false, null);
            return "Negotiate " + java.util.Base64.getEncoder().encodeToString(token);
        }
        return proxy.getAuthorization();
    }

    /** Sets the read timeout of the open connection. */
    public void setTimeout(int timeoutMillis) throws IOException {
        if (socket != null) {
            socket.setSoTimeout(timeoutMillis);
        }
    }

    /**
     * Writes one request: the request line, the headers and the body, if any.
     */
    public void writeRequest(String method, String target, List<String[]> headers, byte[] body) throws IOException {
        idle = false;
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(target).append(" HTTP/1.1\r\n");
        for (String[] h : headers) {
            sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null && body.length > 0) {
            out.write(body);
        }
        out.flush();
    }

    /**
     * Reads one response, firing the status, the headers and cookies, then the body
     * in blocks to the handler.
     * @param headRequest true for a HEAD request: no body follows
     * @return true when the connection can be kept for another request
     */
    public boolean readResponse(ConnectionEventHandler handler, boolean headRequest) throws IOException {
        String statusLine;
        int code;
        String version;
        Hashtable<String, String> headers;
        while (true) {
            statusLine = SocketEngine.readLine(in);
            if (statusLine == null) {
                throw new IOException("The server closed the connection without a response.");
            }
            if (statusLine.length() == 0) {
                continue;
            }
            String[] parts = statusLine.split(" ", 3);
            if (!parts[0].startsWith("HTTP/") || parts.length < 2) {
                throw new IOException("Invalid HTTP status line: " + statusLine);
            }
            version = parts[0].substring(5);
            code = parseInt(parts[1]);
            headers = readHeaders();
            if (code >= 100 && code < 200 && code != 101) {
                // interim response (100 Continue): the real one follows
                continue;
            }
            handler.fireStatus(version, code, parts.length > 2 ? parts[2] : "");
            for (Map.Entry<String, String> h : headerList) {
                handler.fireHeader(h.getKey(), h.getValue());
                if (h.getKey().equalsIgnoreCase("Set-Cookie")) {
                    fireCookie(handler, h.getValue());
                }
            }
            break;
        }
        handler.fireHeadersEnd(1);

        String connection = value(headers, "connection");
        boolean keepAlive = version.equals("1.1") ? !"close".equalsIgnoreCase(connection)
                : "keep-alive".equalsIgnoreCase(connection);

        long length = -1;
        InputStream body;
        String te = value(headers, "transfer-encoding");
        if (headRequest || code == 204 || code == 304) {
            body = null;
        } else if (te != null && te.toLowerCase().indexOf("chunked") >= 0) {
            body = new ChunkedInput(in);
        } else if (value(headers, "content-length") != null) {
            length = parseLong(value(headers, "content-length"));
            body = new BoundedInput(in, length);
        } else {
            body = in;
            keepAlive = false;
        }

        if (body != null) {
            InputStream decoded = body;
            String ce = value(headers, "content-encoding");
            if (ce != null && ce.trim().equalsIgnoreCase("gzip")) {
                decoded = new GZIPInputStream(body, BLOCK_SIZE);
            } else if (ce != null && ce.trim().equalsIgnoreCase("deflate")) {
                decoded = new InflaterInputStream(body);
            }
            byte[] buf = new byte[BLOCK_SIZE];
            long total = 0;
            int n;
            while ((n = decoded.read(buf)) > 0) {
                total += n;
                byte[] block = new byte[n];
                System.arraycopy(buf, 0, block, 0, n);
                int percent = length > 0 ? (int) Math.min(100, total * 100 / length) : 0;
                handler.fireTransfer(1, total, percent, block);
            }
            if (decoded != body) {
                // consume what the decoder left of the raw body (trailers, padding)
                while (body.read(buf) > 0) {
                    // drain
                }
            }
        }
        handler.fireEndTransfer(1);
        if (!keepAlive) {
            close();
        }
        return keepAlive;
    }

    private final java.util.ArrayList<Map.Entry<String, String>> headerList = new java.util.ArrayList<Map.Entry<String, String>>();

    private Hashtable<String, String> readHeaders() throws IOException {
        headerList.clear();
        Hashtable<String, String> headers = new Hashtable<String, String>();
        String line;
        String lastName = null;
        while ((line = SocketEngine.readLine(in)) != null && line.length() > 0) {
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && lastName != null) {
                // folded continuation of the previous header
                Map.Entry<String, String> last = headerList.get(headerList.size() - 1);
                last.setValue(last.getValue() + " " + line.trim());
                headers.put(lastName.toLowerCase(), last.getValue());
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            headerList.add(new java.util.AbstractMap.SimpleEntry<String, String>(name, value));
            String key = name.toLowerCase();
            String previous = headers.get(key);
            headers.put(key, previous == null ? value : previous + ", " + value);
            lastName = name;
        }
        return headers;
    }

    private static void fireCookie(ConnectionEventHandler handler, String header) {
        String[] parts = header.split(";");
        int eq = parts[0].indexOf('=');
        if (eq <= 0) {
            return;
        }
        String name = parts[0].substring(0, eq).trim();
        String value = parts[0].substring(eq + 1).trim();
        String expires = "";
        String domain = "";
        String path = "";
        boolean secure = false;
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            int e = p.indexOf('=');
            String an = (e < 0 ? p : p.substring(0, e)).trim().toLowerCase();
            String av = e < 0 ? "" : p.substring(e + 1).trim();
            if (an.equals("expires")) expires = av;
            else if (an.equals("domain")) domain = av;
            else if (an.equals("path")) path = av;
            else if (an.equals("secure")) secure = true;
        }
        handler.fireSetCookie(name, value, expires, domain, path, secure);
    }

    private static String value(Hashtable<String, String> headers, String name) {
        return headers.get(name);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Closes the socket; the connection can be opened again. */
    public void close() {
        closed = true;
        SocketEngine.closeQuietly(socket);
        socket = null;
        in = null;
        out = null;
        endpoint = "";
    }

    // ------------------------------------------------------------------------
    // Raw access used by the HTTP/2 session
    // ------------------------------------------------------------------------

    /** The largest number of concurrent HTTP/2 streams allowed on this connection. */
    public int getMaxConcurrentStreams() {
        String v = options.get("maxconcurrentstreams");
        return v == null ? 100 : parseInt(v);
    }

    public void sendText(String text) {
        writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    public void writeBytes(byte[] bytes) {
        writeSegment(bytes, 0, bytes.length, bytes.length);
    }

    /** Writes the range in pieces of at most pieceSize bytes. */
    public void writeSegment(byte[] bytes, int offset, int length, int pieceSize) {
        if (out == null) {
            throw new IllegalStateException("The connection is not open.");
        }
        try {
            int step = pieceSize <= 0 ? length : pieceSize;
            int pos = offset;
            int end = offset + length;
            while (pos < end) {
                int n = Math.min(step, end - pos);
                out.write(bytes, pos, n);
                pos += n;
            }
            out.flush();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Cannot write to the connection: " + e.getMessage(), e);
        }
    }

    /** Receives data of a stream: byte arrays or text are appended to the stream data. */
    public void writeObject(int streamId, Object data) {
        byte[] b = data instanceof byte[] ? (byte[]) data
                : String.valueOf(data).getBytes(StandardCharsets.UTF_8);
        synchronized (streamData) {
            streamData.write(b, 0, b.length);
        }
    }

    /** Receives a decoded header of a stream response. */
    public void writeHeader(String name, String value) {
        streamHeaders.put(name.toLowerCase(), value);
    }

    /** Receives a decoded trailer of a stream response. */
    public void writeTrailer(String name, String value) {
        streamTrailers.put(name.toLowerCase(), value);
    }

    public Hashtable<String, String> getStreamHeaders() {
        return streamHeaders;
    }

    public Hashtable<String, String> getStreamTrailers() {
        return streamTrailers;
    }

    public byte[] getStreamData() {
        synchronized (streamData) {
            return streamData.toByteArray();
        }
    }

    public void closeConnection() {
        close();
    }

    // ------------------------------------------------------------------------
    // Body readers
    // ------------------------------------------------------------------------

    /** Reads a body of known length. */
    private static final class BoundedInput extends InputStream {
        private final InputStream in;
        private long left;

        BoundedInput(InputStream in, long length) {
            this.in = in;
            this.left = length < 0 ? 0 : length;
        }

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0) {
                return -1;
            }
            int n = in.read(b, off, (int) Math.min(len, left));
            if (n < 0) {
                throw new IOException("The connection closed before the end of the response body.");
            }
            left -= n;
            return n;
        }
    }

    /** Decodes a chunked body, skipping the trailers. */
    private static final class ChunkedInput extends InputStream {
        private final InputStream in;
        private long chunkLeft = 0;
        private boolean done = false;

        ChunkedInput(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (done) {
                return -1;
            }
            if (chunkLeft == 0) {
                String sizeLine = SocketEngine.readLine(in);
                while (sizeLine != null && sizeLine.trim().length() == 0) {
                    sizeLine = SocketEngine.readLine(in);
                }
                if (sizeLine == null) {
                    throw new IOException("The connection closed inside a chunked body.");
                }
                int semi = sizeLine.indexOf(';');
                String hex = (semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim();
                try {
                    chunkLeft = Long.parseLong(hex, 16);
                } catch (NumberFormatException e) {
                    throw new IOException("Invalid chunk size: " + sizeLine);
                }
                if (chunkLeft == 0) {
                    String trailer;
                    while ((trailer = SocketEngine.readLine(in)) != null && trailer.length() > 0) {
                        // skip trailers
                    }
                    done = true;
                    return -1;
                }
            }
            int n = in.read(b, off, (int) Math.min(len, chunkLeft));
            if (n < 0) {
                throw new IOException("The connection closed inside a chunk.");
            }
            chunkLeft -= n;
            if (chunkLeft == 0) {
                // the CRLF after the chunk data
                SocketEngine.readLine(in);
            }
            return n;
        }
    }
}
