package DortaVio;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.KeyManager;

/**
 * Sends the HTTP request described by an {@link HttpRequestMessage} and reports the
 * response through events: status, headers and cookies to the {@link HttpEventListener},
 * the body in blocks to it and to a {@link DataListener}. Connections are kept alive and
 * pooled per endpoint (with their proxy and firewall); redirects are followed. A status
 * of 400 or more ends the request with a {@link SqlException} after the body was delivered.
 * When the message names a test file, the exchange is replayed from it by {@link HttpTestValidator}.
 */
public class HttpRequest implements ConnectionEventHandler {

    private static final int MAX_REDIRECTS = 10;
    private static final int POOL_SIZE = 16;
    private static final long POOL_IDLE_MILLIS = 60000L;
    private static final int ERROR_BODY_LIMIT = 4096;

    private static final Hashtable<String, ConnectionQueue> POOLS = new Hashtable<String, ConnectionQueue>();

    private final HttpRequestMessage message;
    private HttpEventListener listener;
    private DataListener dataListener;
    private byte[] body;
    private boolean followRedirects = true;

    private volatile HttpConnection active;
    private Response response = new Response();
    private boolean suppressBody = false;
    private boolean dropAuthorization = false;
    private final StringBuilder errorBody = new StringBuilder();

    public HttpRequest(HttpRequestMessage message) {
        this(message, false);
    }

    /**
     * @param rawBody true when the body is sent exactly as given (see {@link #setBodyUrl})
     */
    public HttpRequest(HttpRequestMessage message, boolean rawBody) {
        this.message = message;
        if (rawBody) {
            message.setRawPayload(true);
        }
    }

    public HttpRequestMessage getMessage() {
        return message;
    }

    public void setListener(HttpEventListener listener) {
        this.listener = listener;
    }

    public void setEventListener(HttpEventListener listener) {
        this.listener = listener;
    }

    /** Sets the listener that receives the response body blocks. */
    public void setEventListener(DataListener listener) {
        this.dataListener = listener;
    }

    public void setFollowRedirects(boolean follow) {
        followRedirects = follow;
    }

    /** Sets the URL the request is sent to. */
    public void sendRequest(String url) {
        message.setUrl(url);
    }

    /** Sets the body bytes sent with the request. */
    public void sendData(byte[] data) {
        body = data;
    }

    /** Sets the body text sent with the request, encoded in the message charset. */
    public void setBodyUrl(String payload) {
        body = payload == null ? null : toBytes(payload);
    }

    /**
     * Sends the request with the method of the message (POST when it has a body and no
     * method is set, else GET).
     * @param postData the body; when empty the body set before or the message's postdata is sent
     */
    public void execute(String postData) throws SqlException {
        if (postData != null && postData.length() > 0) {
            body = toBytes(postData);
        }
        send(null);
    }

    /**
     * Sends the request with the given method (null for the method of the message).
     */
    public void send(String method) throws SqlException {
        byte[] data = body;
        if (data == null && message.getPostData() != null && message.getPostData().length() > 0) {
            data = toBytes(message.getPostData());
        }
        String m = method;
        if (m == null || m.length() == 0) {
            m = message.getMethod();
        }
        if (m == null || m.length() == 0) {
            m = data != null && data.length > 0 ? "POST" : "GET";
        }
        m = m.toUpperCase();
        response = new Response();
        errorBody.setLength(0);
        dropAuthorization = false;

        if (message.hasTestSource()) {
            HttpTestValidator validator = new HttpTestValidator(message);
            validator.checkSource();
            validator.validateRequest(this, m, data);
        } else {
            String url = message.getUrl();
            if (url == null || url.length() == 0) {
                throw new SqlException("HTTP", "No URL was given for the request.");
            }
            for (int redirects = 0; ; redirects++) {
                String location = exchange(m, url, data);
                if (location == null) {
                    break;
                }
                if (redirects >= MAX_REDIRECTS) {
                    throw new SqlException("HTTP", "Too many redirects; the last one was to " + location + ".");
                }
                String next = resolve(url, location);
                if (!sameOrigin(url, next)) {
                    dropAuthorization = true;
                }
                url = next;
                message.setUrl(url);
                int code = response.statusCode;
                if (code == 301 || code == 302 || code == 303) {
                    if (!m.equals("HEAD")) {
                        m = "GET";
                    }
                    data = null;
                }
            }
        }
        if (response.statusCode >= 400) {
            String text = errorBody.toString().trim();
            throw new SqlException(String.valueOf(response.statusCode), "HTTP protocol error. " + response.statusCode
                    + " " + response.statusText + "." + (text.length() > 0 ? " " + text : ""));
        }
    }

    /**
     * Sends one request and reads its response.
     * @return the redirect location to follow, or null when the exchange is complete
     */
    private String exchange(String method, String url, byte[] data) throws SqlException {
        Url target;
        try {
            target = Url.parse(url);
        } catch (IllegalArgumentException e) {
            throw new SqlException("HTTP", e.getMessage());
        }
        ProxySettings proxy = message.getProxy();
        if (proxy != null && message.isProxyException(target.host, target.port, target.scheme)) {
            proxy = null;
        }
        FirewallSettings firewall = message.getFirewall();
        // A pooled connection is reused only with the same client certificate (store, type, password, subject) and server certificate.
        String tls = target.scheme.equals("https") ? message.getSslClientCert() + "\n" + message.getSslClientCertType() + "\n"
                + message.getSslClientCertPassword() + "\n" + message.getSslClientCertSubject() + "\n" + message.getSslServerCert() : null;
        String key = EndpointUtil.buildKey(target.scheme + "://" + target.host + ":" + target.port, proxy, firewall, tls);

        boolean retried = false;
        while (true) {
            ConnectionQueue queue = queueFor(key);
            HttpConnection conn = queue.acquire();
            boolean pooled = conn != null;
            if (conn != null && conn.getExpireTime() > 0 && conn.getExpireTime() < System.currentTimeMillis()) {
                queue.discard(conn);
                conn = queue.acquire();
                pooled = conn != null;
            }
            if (conn == null) {
                conn = new HttpConnection(key, EndpointUtil.defaultOptions());
            }
            conn.setLogWriter(message.getLogWriter());
            boolean reused = conn.isOpen();
            boolean keep = false;
            boolean gotStatus = false;
            try {
                int timeoutMillis = message.getTimeout() * 1000;
                if (!reused) {
                    fireConnectionStatus("Connecting", 0, target.host + ":" + target.port);
                    conn.open(target.scheme, target.host, target.port, timeoutMillis, proxy, firewall,
                            message.isProxyTunnel(), certificateCheck(), keyManagers(), null);
                    fireConnected(0, "Connected to " + target.host + ":" + target.port);
                } else {
                    conn.setTimeout(timeoutMillis);
                }
                List<String[]> headers = buildHeaders(method, target, conn.isViaProxy() ? proxy : null, data);
                String requestTarget = conn.isViaProxy() ? target.absolute() : target.pathAndQuery;
                log(2, method + " " + requestTarget + " HTTP/1.1");
                for (String[] h : headers) {
                    boolean secret = h[0].equalsIgnoreCase("Authorization") || h[0].equalsIgnoreCase("Proxy-Authorization");
                    log(3, h[0] + ": " + (secret ? "********" : h[1]));
                }
                active = conn;
                conn.writeRequest(method, requestTarget, headers, data);
                if (data != null && data.length > 0) {
                    requestSent(data);
                }
                int before = response.statusCode;
                try {
                    keep = conn.readResponse(this, method.equals("HEAD"));
                } finally {
                    gotStatus = response.statusCode != before;
                }
                log(2, "Response: " + response.statusCode + " " + response.statusText);
            } catch (SocketTimeoutException e) {
                active = null;
                release(queue, conn, pooled, false);
                fireError(301, "Timeout");
                throw new SqlException("Timeout", "Timeout: the server " + target.host + " did not answer in "
                        + message.getTimeout() + " seconds.");
            } catch (IOException e) {
                active = null;
                release(queue, conn, pooled, false);
                if (reused && !gotStatus && !retried) {
                    // the server closed the kept-alive connection: send again on a new one
                    retried = true;
                    continue;
                }
                String why = e.getMessage();
                if (!reused && !gotStatus && target.scheme.equals("https") && !(e instanceof javax.net.ssl.SSLException)
                        && !(e instanceof java.net.ConnectException) && !(e instanceof java.net.UnknownHostException)) {
                    // a TLS 1.3 server refuses the client certificate after the handshake and closes the connection
                    why += " (the server closed the TLS connection after the handshake: it may require a client certificate, see SSLClientCert)";
                }
                fireError(10054, why);
                throw new SqlException("HTTP", "Error sending the request to " + target.host + ":" + target.port
                        + ": " + why);
            } catch (RuntimeException e) {
                active = null;
                release(queue, conn, pooled, false);
                fireError(10054, e.getMessage());
                throw new SqlException("HTTP", "Error sending the request to " + target.host + ":" + target.port
                        + ": " + e.getMessage());
            }
            active = null;
            release(queue, conn, pooled, keep);
            if (!keep) {
                fireDisconnected(0, "Disconnected from " + target.host + ":" + target.port);
            }
            if (suppressBody) {
                return response.getHeader("location");
            }
            return null;
        }
    }

    private static ConnectionQueue queueFor(String key) {
        synchronized (POOLS) {
            ConnectionQueue q = POOLS.get(key);
            if (q == null) {
                q = new ConnectionQueue(key, POOL_IDLE_MILLIS, POOL_SIZE);
                POOLS.put(key, q);
            }
            return q;
        }
    }

    private static void release(ConnectionQueue queue, HttpConnection conn, boolean pooled, boolean keep) {
        if (!keep) {
            conn.close();
        }
        if (pooled) {
            if (keep) {
                queue.release(conn);
            } else {
                queue.discard(conn);
            }
        } else if (keep) {
            conn.close();
        }
    }

    private List<String[]> buildHeaders(String method, Url target, ProxySettings proxy, byte[] data) {
        List<String[]> headers = new ArrayList<String[]>();
        boolean defaultPort = target.port == EndpointUtil.defaultPort(target.scheme);
        headers.add(new String[] { "Host", defaultPort ? target.host : target.host + ":" + target.port });
        if (message.getUserAgent().length() > 0) {
            headers.add(new String[] { "User-Agent", message.getUserAgent() });
        }
        if (message.getAccept().length() > 0) {
            headers.add(new String[] { "Accept", message.getAccept() });
        }
        boolean hasBody = data != null && data.length > 0;
        if (message.getContentType().length() > 0 && (hasBody || !method.equals("GET") && !method.equals("HEAD"))) {
            headers.add(new String[] { "Content-Type", message.getContentType() });
        }
        if (!dropAuthorization && message.getAuthorization().length() > 0) {
            headers.add(new String[] { "Authorization", message.getAuthorization() });
        }
        String cache = message.getCacheControl();
        if (cache.length() > 0 && !cache.equalsIgnoreCase("None")) {
            headers.add(new String[] { "Cache-Control", cache });
        }
        if (proxy != null) {
            String proxyAuth = HttpConnection.proxyAuthorization(proxy, target.host);
            if (proxyAuth.length() > 0) {
                headers.add(new String[] { "Proxy-Authorization", proxyAuth });
            }
        }
        for (String[] h : message.getHeaderList()) {
            if (!isReplaced(h[0])) {
                headers.add(new String[] { h[0], h[1] });
            }
        }
        if (hasBody || method.equals("POST") || method.equals("PUT") || method.equals("PATCH")) {
            headers.add(new String[] { "Content-Length", String.valueOf(hasBody ? data.length : 0) });
        }
        return headers;
    }

    private static boolean isReplaced(String name) {
        return name.equalsIgnoreCase("Host") || name.equalsIgnoreCase("Content-Length")
                || name.equalsIgnoreCase("Transfer-Encoding");
    }

    private static boolean sameOrigin(String a, String b) {
        try {
            Url x = Url.parse(a);
            Url y = Url.parse(b);
            return x.scheme.equals(y.scheme) && x.host.equalsIgnoreCase(y.host) && x.port == y.port;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private SocketEngine.CertificateCheck certificateCheck() {
        final String accepted = message.getSslServerCert();
        return new SocketEngine.CertificateCheck() {
            public boolean accept(java.security.cert.X509Certificate[] chain, boolean trusted) {
                boolean ok = trusted;
                if (accepted != null && accepted.length() > 0 && !accepted.equalsIgnoreCase("TRUSTED")) {
                    ok = ok || SocketEngine.matchesAcceptedCertificate(accepted, chain);
                }
                if (listener != null) {
                    boolean[] answer = { ok };
                    byte[] encoded = new byte[0];
                    try {
                        encoded = chain[0].getEncoded();
                    } catch (Exception e) {
                        // reported without the encoding
                    }
                    listener.onServerAuthentication(encoded, chain[0].getSubjectX500Principal().getName(),
                            chain[0].getIssuerX500Principal().getName(), ok ? "OK" : "The certificate is not trusted", answer);
                    ok = answer[0];
                    listener.onSecurityStatus(ok ? "Server certificate accepted." : "Server certificate rejected.");
                }
                return ok;
            }
        };
    }

    private KeyManager[] keyManagers() {
        String cert = message.getSslClientCert();
        if (cert == null || cert.length() == 0) {
            return null;
        }
        return SocketEngine.loadKeyManagers(message.getSslClientCertType(), cert,
                message.getSslClientCertPassword(), message.getSslClientCertSubject());
    }

    private byte[] toBytes(String text) {
        try {
            return text.getBytes(message.getCharset());
        } catch (UnsupportedEncodingException e) {
            return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private void log(int level, String text) {
        LogWriter w = message.getLogWriter();
        if (w != null) {
            w.log(level, "HTTP", text);
        }
        fireLog(level, text, "Info");
    }

    /** Closes the connection of the request in progress, which then fails. */
    public void abort() {
        HttpConnection c = active;
        if (c != null) {
            c.close();
        }
    }

    protected void fireLog(int level, String message, String type) {
        if (listener != null) {
            listener.onLog(level, message, type);
        }
    }

    protected void fireConnectionStatus(String event, int code, String description) {
        if (listener != null) {
            listener.onResponseStatus(event, code, description);
        }
    }

    protected void fireConnected(int code, String description) {
        if (listener != null) {
            listener.onConnected(code, description);
        }
    }

    protected void fireDisconnected(int code, String description) {
        if (listener != null) {
            listener.onDisconnected(code, description);
        }
    }

    /**
     * Called with the body once it was written to the connection.
     */
    protected void requestSent(byte[] body) {
    }

    /** Asks whether to follow a redirect; accept[0] is true unless changed. */
    protected void fireRedirect(String location, boolean[] accept) {
        if (listener != null) {
            listener.onRedirect(location, accept);
        }
    }

    static String resolve(String base, String location) {
        if (location.indexOf("://") > 0) {
            return location;
        }
        Url b = Url.parse(base);
        String root = b.scheme + "://" + b.host + (b.port == EndpointUtil.defaultPort(b.scheme) ? "" : ":" + b.port);
        if (location.startsWith("//")) {
            return b.scheme + ":" + location;
        }
        if (location.startsWith("/")) {
            return root + location;
        }
        String path = b.pathAndQuery;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return root + path.substring(0, path.lastIndexOf('/') + 1) + location;
    }

    // ------------------------------------------------------------------------
    // Response
    // ------------------------------------------------------------------------

    public int getStatusCode() {
        return response.statusCode;
    }

    public String getStatusText() {
        return response.statusText;
    }

    /** The response headers by lower-case name. */
    public Hashtable getResponseHeaders() {
        return response.headers;
    }

    public Response getResponse() {
        return response;
    }

    /** Clears the body and the response, for the next request. */
    public void reset() {
        body = null;
        suppressBody = false;
        errorBody.setLength(0);
        response = new Response();
    }

    // ------------------------------------------------------------------------
    // ConnectionEventHandler
    // ------------------------------------------------------------------------

    public void fireStatus(String httpVersion, int statusCode, String description) {
        response.httpVersion = httpVersion;
        response.statusCode = statusCode;
        response.statusText = description == null ? "" : description;
        response.headers = new Hashtable();
        suppressBody = false;
        if (listener != null) {
            listener.onStatus(httpVersion, statusCode, response.statusText);
        }
    }

    public void fireHeader(String name, String value) {
        String key = name.toLowerCase();
        Object previous = response.headers.get(key);
        response.headers.put(key, previous == null ? value : previous + ", " + value);
        if (key.equals("location") && followRedirects && isRedirect(response.statusCode)) {
            boolean[] accept = { true };
            fireRedirect(value, accept);
            suppressBody = accept[0];
        }
        if (listener != null && !suppressBody) {
            listener.onHeader(name, value);
        }
    }

    private static boolean isRedirect(int code) {
        return code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
    }

    public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
        if (listener != null && !suppressBody) {
            listener.onSetCookie(name, value, expires, domain, path, secure);
        }
    }

    public void fireHeadersEnd(int direction) {
        if (listener != null && !suppressBody) {
            listener.onStartTransfer(direction);
        }
    }

    public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
        if (suppressBody) {
            return;
        }
        if (response.statusCode >= 400 && errorBody.length() < ERROR_BODY_LIMIT) {
            try {
                errorBody.append(new String(data, message.getCharset()));
            } catch (UnsupportedEncodingException e) {
                errorBody.append(new String(data, java.nio.charset.StandardCharsets.UTF_8));
            }
            if (errorBody.length() > ERROR_BODY_LIMIT) {
                errorBody.setLength(ERROR_BODY_LIMIT);
            }
        }
        if (listener != null) {
            listener.onTransfer(direction, bytesTransferred, percentDone, data);
        }
        if (dataListener != null) {
            dataListener.receive(direction, bytesTransferred, percentDone, data);
        }
    }

    public void fireEndTransfer(int direction) {
        if (listener != null && !suppressBody) {
            listener.onEndTransfer(direction);
        }
    }

    public void fireError(int code, String description) {
        if (listener != null) {
            listener.onError(code, description);
        }
    }

    /**
     * The status and headers of the last response.
     */
    public static class Response {
        private String httpVersion = "";
        private int statusCode = 0;
        private String statusText = "";
        private Hashtable headers = new Hashtable();

        public String getHttpVersion() {
            return httpVersion;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusText() {
            return statusText;
        }

        /** The headers by lower-case name. */
        public Hashtable getHeaders() {
            return headers;
        }

        public String getHeader(String name) {
            return (String) headers.get(name.toLowerCase());
        }

        public String getContentType() {
            String ct = getHeader("content-type");
            return ct == null ? "" : ct;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("HTTP/" + httpVersion + " " + statusCode + " " + statusText);
            for (Enumeration e = headers.keys(); e.hasMoreElements(); ) {
                Object k = e.nextElement();
                sb.append("\r\n").append(k).append(": ").append(headers.get(k));
            }
            return sb.toString();
        }
    }

    /** The parts of a request URL. */
    static final class Url {
        String scheme;
        String host;
        int port;
        String pathAndQuery;

        static Url parse(String url) throws IllegalArgumentException {
            Url u = new Url();
            String rest = url.trim();
            int sep = rest.indexOf("://");
            if (sep < 0) {
                u.scheme = "http";
            } else {
                u.scheme = rest.substring(0, sep).toLowerCase();
                rest = rest.substring(sep + 3);
            }
            int slash = rest.length();
            for (int i = 0; i < rest.length(); i++) {
                char c = rest.charAt(i);
                if (c == '/' || c == '?' || c == '#') {
                    slash = i;
                    break;
                }
            }
            String authority = rest.substring(0, slash);
            String path = rest.substring(slash);
            int hash = path.indexOf('#');
            if (hash >= 0) {
                path = path.substring(0, hash);
            }
            if (path.length() == 0 || path.charAt(0) == '?') {
                path = "/" + path;
            }
            int at = authority.lastIndexOf('@');
            if (at >= 0) {
                authority = authority.substring(at + 1);
            }
            u.port = EndpointUtil.defaultPort(u.scheme);
            int colon = authority.lastIndexOf(':');
            if (colon >= 0 && authority.indexOf(']') < colon) {
                u.host = authority.substring(0, colon);
                try {
                    u.port = Integer.parseInt(authority.substring(colon + 1));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Invalid port in URL " + url);
                }
            } else {
                u.host = authority;
            }
            if (u.host.startsWith("[") && u.host.endsWith("]")) {
                u.host = u.host.substring(1, u.host.length() - 1);
            }
            u.pathAndQuery = path.replace(" ", "%20");
            return u;
        }

        String absolute() {
            String h = host.indexOf(':') >= 0 ? "[" + host + "]" : host;
            return scheme + "://" + h + (port == EndpointUtil.defaultPort(scheme) ? "" : ":" + port) + pathAndQuery;
        }
    }
}
