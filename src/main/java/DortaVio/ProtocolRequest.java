package DortaVio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the HTTP components (forms, multipart posts): holds the URL, method, content
 * type and body of the request, sends it with {@link HttpRequest} and reports the
 * exchange through overridable events. The events come under two sets of names, used by
 * the different components: fireConnected, fireStatus, fireHeader... and onMessage,
 * onTagged, onField...
 */
public class ProtocolRequest extends SecureProviderBase {

    /** Creates the temporary files that hold request bodies. */
    protected static final TempFiles OPTION_256 = new TempFiles();

    /** Guards the action a component is performing. */
    protected final Object stateLock = new Object();

    /** When set, the response body is written to this stream. */
    protected OutputStream responseTarget = null;

    /** Transfer progress by direction: 0 upload, 1 download. */
    protected Transfer[] results = { new Transfer(), new Transfer() };

    /** The same progress trackers as {@link #results}. */
    protected Transfer[] rangeReaders = results;

    protected final Object owner;

    private final HttpRequestMessage message = new HttpRequestMessage();
    private String httpMethod = "";
    private byte[] requestBody = null;
    private String postDataFile = "";
    private boolean busy = false;
    private boolean followRedirects = true;
    private volatile HttpRequest current = null;

    public ProtocolRequest(Object owner, Object context) {
        super(context == null ? new Object() : context);
        this.owner = owner;
    }

    /** The request description (headers, proxy, firewall, TLS settings). */
    public HttpRequestMessage getMessage() {
        return message;
    }

    public String getUrl() {
        return message.getUrl();
    }

    public void setUrl(String url) {
        message.setUrl(url);
    }

    public String getContentType() {
        return message.getContentType();
    }

    public void setContentType(String contentType) {
        message.setContentType(contentType);
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    /** Sets the method used instead of the one of the action (for example PATCH). */
    public void setHttpMethod(String method) {
        httpMethod = method == null ? "" : method.toUpperCase();
    }

    public void setHeader(String name, String value) {
        message.setHeader(name, value);
    }

    /** Sets the body sent with POST and PUT. */
    public void setRequestBody(byte[] body) {
        requestBody = body;
        postDataFile = "";
    }

    /** Sends the content of the file as the body of POST and PUT. */
    public void setPostDataFile(String path) {
        postDataFile = path == null ? "" : path;
        if (postDataFile.length() > 0) {
            requestBody = null;
        }
    }

    /** Writes the response body to the stream instead of firing it in events only. */
    public void setResponseStream(OutputStream target) {
        responseTarget = target;
    }

    /** The charset used to encode the text of the request. */
    protected String httpRequester() {
        return message.getCharset();
    }

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public void get(String url) throws AsnException {
        setUrl(url);
        sendRequest(1);
    }

    public void post(String url) throws AsnException {
        setUrl(url);
        sendRequest(2);
    }

    public void put(String url) throws AsnException {
        setUrl(url);
        sendRequest(3);
    }

    public void head(String url) throws AsnException {
        setUrl(url);
        sendRequest(6);
    }

    public void delete(String url) throws AsnException {
        setUrl(url);
        sendRequest(5);
    }

    /**
     * Performs an action: 1 GET, 2 POST, 3 PUT, 4 reset, 5 DELETE, 6 HEAD.
     */
    protected void sendRequest(int action) throws AsnException {
        switch (action) {
            case 1: perform("GET"); break;
            case 2: perform("POST"); break;
            case 3: perform("PUT"); break;
            case 4: resetRequest(); break;
            case 5: perform("DELETE"); break;
            case 6: perform("HEAD"); break;
            default: throw new AsnException(202, "Unknown action " + action + ".");
        }
    }

    /**
     * Performs an action: 1 GET, 2 POST, 3 HEAD, 4 reset, 5 DELETE, 6 PUT.
     */
    protected void doAction(int action) throws AsnException {
        switch (action) {
            case 1: perform("GET"); break;
            case 2: perform("POST"); break;
            case 3: perform("HEAD"); break;
            case 4: resetRequest(); break;
            case 5: perform("DELETE"); break;
            case 6: perform("PUT"); break;
            default: throw new AsnException(202, "Unknown action " + action + ".");
        }
    }

    private void perform(String method) throws AsnException {
        synchronized (lock) {
            if (busy) {
                throw new AsnException(143, "Busy performing other action.");
            }
            busy = true;
            pendingError = null;
        }
        String m = httpMethod.length() > 0 && !method.equals("GET") && !method.equals("HEAD") ? httpMethod : method;
        HttpRequest request = new Bridge(message);
        request.setFollowRedirects(followRedirects);
        current = request;
        try {
            results[0].reset();
            results[1].reset();
            if (m.equals("POST") || m.equals("PUT") || m.equals("PATCH") || m.equals("DELETE")) {
                byte[] body = loadBody();
                if (body != null) {
                    results[0].total = body.length;
                    request.sendData(body);
                }
            }
            request.send(m);
        } catch (SqlException e) {
            AsnException error = new AsnException(151, e.getMessage());
            fireError(151, e.getMessage());
            onStatus(151, e.getMessage());
            throw error;
        } finally {
            current = null;
            synchronized (lock) {
                busy = false;
                lock.notifyAll();
            }
        }
    }

    private byte[] loadBody() throws AsnException {
        if (postDataFile.length() > 0) {
            try {
                InputStream in = new FileInputStream(postDataFile);
                try {
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    return out.toByteArray();
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new AsnException(304, "Cannot read the post data file \"" + postDataFile + "\": " + e.getMessage());
            }
        }
        return requestBody;
    }

    /** Clears the request: URL, method, headers, content type and body. */
    private void resetRequest() {
        message.setUrl("");
        message.setContentType("");
        message.getHeaderList().clear();
        httpMethod = "";
        requestBody = null;
        postDataFile = "";
        responseTarget = null;
    }

    public void reset() throws AsnException {
        ensureIdle();
        resetRequest();
    }

    /** Interrupts the request in progress. */
    public void interrupt() throws AsnException {
        doInterrupt();
    }

    public void submit() throws AsnException {
        doInterrupt();
    }

    protected void submitDefault() throws AsnException {
        doInterrupt();
    }

    protected void doInterrupt() {
        HttpRequest r = current;
        if (r != null) {
            recordError(new AsnException(301, "Interrupted."));
            r.abort();
        }
    }

    /** Stops the request in progress; with reset, clears the request too. */
    protected void abort(boolean reset, boolean notify) throws AsnException {
        doInterrupt();
        if (reset) {
            resetRequest();
        }
        if (notify) {
            fireDisconnected(0, "Aborted");
        }
    }

    /** Throws when a request is in progress. */
    protected void ensureIdle() throws AsnException {
        synchronized (lock) {
            if (busy) {
                throw new AsnException(143, "Busy performing other action.");
            }
        }
    }

    protected void prepareAction() throws AsnException {
        ensureIdle();
    }

    protected void finishAction() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    protected void handlePendingError() throws AsnException {
        throwPendingErrors();
    }

    public void close(boolean force) {
        doInterrupt();
        responseTarget = null;
    }

    public void dispose(boolean force) {
        close(force);
    }

    // ------------------------------------------------------------------------
    // Settings
    // ------------------------------------------------------------------------

    /**
     * Reads ("Name") or sets ("Name=Value") a setting of the component.
     */
    protected String config(RequestOption option) throws AsnException {
        if (option.matches("FollowRedirects")) {
            if (option.isQuery()) return String.valueOf(followRedirects);
            followRedirects = option.getBooleanValue();
        } else if (option.matches("Timeout")) {
            if (option.isQuery()) return String.valueOf(message.getTimeout());
            message.setTimeout(option.getIntValue());
        } else if (option.matches("UserAgent")) {
            if (option.isQuery()) return message.getUserAgent();
            message.setUserAgent(option.getValue());
        } else if (option.matches("Accept")) {
            if (option.isQuery()) return message.getAccept();
            message.setAccept(option.getValue());
        } else if (option.matches("Authorization")) {
            if (option.isQuery()) return message.getAuthorization();
            message.setAuthorization(option.getValue());
        } else if (option.matches("Charset")) {
            if (option.isQuery()) return message.getCharset();
            message.setCharset(option.getValue());
        } else if (option.matches("SSLServerCert") || option.matches("SSLAcceptServerCert")) {
            if (option.isQuery()) return message.getSslServerCert();
            message.setSslServerCert(option.getValue());
        } else {
            return applyConfigProperty(option);
        }
        return "";
    }

    /** Applies a "Name=Value" setting, or reads one given as "Name". */
    public String config(String setting) throws AsnException {
        return config(new RequestOption(setting));
    }

    // ------------------------------------------------------------------------
    // Events (overridden by the components)
    // ------------------------------------------------------------------------

    public void fireConnected(int code, String description) {
    }

    public void fireConnectionStatus(String event, int code, String description) {
    }

    public void fireDisconnected(int code, String description) {
    }

    public void fireError(int code, String description) {
    }

    /** The status line: HTTP version, code, description and the URL. */
    public void fireStatus(String httpVersion, int code, String description, String url) {
    }

    public void fireHeader(String name, String value) {
    }

    public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    }

    public void fireRedirect(String location, boolean[] accept) {
    }

    public void fireStartTransfer(int direction) {
    }

    public void fireTransfer(int direction, long bytesTransferred, byte[] data) {
    }

    public void fireEndTransfer(int direction) {
    }

    public void fireLog(int level, String message, String type) {
    }

    public void onMessage(int code, String description) {
    }

    public void onEvent(String event, int code, String description, String url) {
    }

    public void onStatus(int code, String description) {
    }

    public void onWarning(int code, String description) {
    }

    public void onTagged(String httpVersion, int code, String description) {
    }

    public void onField(String name, String value) {
    }

    public void onRecord(String name, String value, String expires, String domain, String path, boolean secure) {
    }

    public void onFlags(String location, boolean[] accept) {
    }

    public void onCode(int direction) {
    }

    public void onBlock(int direction, long bytesTransferred, byte[] data) {
    }

    public void onCount(int direction) {
    }

    public void onDetail(int level, String message, String type) {
    }

    /** Passes the events of the request to both sets of event methods. */
    private final class Bridge extends HttpRequest {

        Bridge(HttpRequestMessage message) {
            super(message);
        }

        @Override
        protected void fireConnected(int code, String description) {
            ProtocolRequest.this.fireConnected(code, description);
            onMessage(code, description);
        }

        @Override
        protected void fireDisconnected(int code, String description) {
            ProtocolRequest.this.fireDisconnected(code, description);
            onWarning(code, description);
        }

        @Override
        protected void fireConnectionStatus(String event, int code, String description) {
            ProtocolRequest.this.fireConnectionStatus(event, code, description);
            onEvent(event, code, description, getUrl());
        }

        @Override
        protected void fireLog(int level, String text, String type) {
            ProtocolRequest.this.fireLog(level, text, type);
            onDetail(level, text, type);
        }

        @Override
        protected void fireRedirect(String location, boolean[] accept) {
            ProtocolRequest.this.fireRedirect(location, accept);
            onFlags(location, accept);
        }

        @Override
        protected void requestSent(byte[] body) {
            ProtocolRequest.this.fireStartTransfer(0);
            onCode(0);
            ProtocolRequest.this.fireTransfer(0, body.length, body);
            onBlock(0, body.length, body);
            ProtocolRequest.this.fireEndTransfer(0);
            onCount(0);
        }

        @Override
        public void fireStatus(String httpVersion, int code, String description) {
            super.fireStatus(httpVersion, code, description);
            ProtocolRequest.this.fireStatus(httpVersion, code, description, getUrl());
            onTagged(httpVersion, code, description);
        }

        @Override
        public void fireHeader(String name, String value) {
            super.fireHeader(name, value);
            ProtocolRequest.this.fireHeader(name, value);
            onField(name, value);
            if (name.equalsIgnoreCase("content-length")) {
                try {
                    results[1].total = Long.parseLong(value.trim());
                } catch (NumberFormatException e) {
                    results[1].total = -1;
                }
            }
        }

        @Override
        public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
            super.fireSetCookie(name, value, expires, domain, path, secure);
            ProtocolRequest.this.fireSetCookie(name, value, expires, domain, path, secure);
            onRecord(name, value, expires, domain, path, secure);
        }

        @Override
        public void fireHeadersEnd(int direction) {
            super.fireHeadersEnd(direction);
            ProtocolRequest.this.fireStartTransfer(direction);
            onCode(direction);
        }

        @Override
        public void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
            super.fireTransfer(direction, bytesTransferred, percentDone, data);
            if (responseTarget != null && direction == 1) {
                try {
                    responseTarget.write(data);
                } catch (IOException e) {
                    recordError(new AsnException(304, "Cannot write the response: " + e.getMessage()));
                }
            }
            ProtocolRequest.this.fireTransfer(direction, bytesTransferred, data);
            onBlock(direction, bytesTransferred, data);
        }

        @Override
        public void fireEndTransfer(int direction) {
            super.fireEndTransfer(direction);
            ProtocolRequest.this.fireEndTransfer(direction);
            onCount(direction);
        }

        @Override
        public void fireError(int code, String description) {
            super.fireError(code, description);
        }
    }

    /** Progress of a transfer in one direction. */
    public static final class Transfer {
        /** Expected size in bytes, or -1 when unknown. */
        long total = -1;

        void reset() {
            total = -1;
        }

        /** Percent done after the given number of bytes, 0 when the size is unknown. */
        public int percentOf(long bytes) {
            if (total <= 0) {
                return 0;
            }
            return (int) Math.min(100, bytes * 100 / total);
        }

        public int progressOf(long bytes) {
            return percentOf(bytes);
        }
    }

    /** Creates temporary files for request bodies. */
    public static final class TempFiles {
        public File createTempFile() throws AsnException {
            try {
                File f = File.createTempFile("http", ".tmp");
                f.deleteOnExit();
                return f;
            } catch (IOException e) {
                throw new AsnException(304, "Cannot create a temporary file: " + e.getMessage());
            }
        }
    }
}
