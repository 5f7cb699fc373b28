/*
 * Adapts a SocketEngine to the SocketConnection interface and, by passing itself to the engine's
 * constructor, also receives the engine's events. Most setters forward straight to the engine;
 * this class adds level-tagged logging through an optional LogWriter, server certificate checks,
 * and delivery of received bytes to a DataHandler or, failing that, a StreamHandler. Handler
 * failures are not thrown back into the engine's callback but kept as the last error, which the
 * caller reads through getLastError.
 */
package DortaVio;

/**
 * Implements the low level connection structure on top of a socket engine.
 */
final class TcpConnection implements ConnectionEvents, SocketConnection {

    public static final int MAX_RETRY = 10;

    /**
     * Line length of 4096 bytes, given to the engine as MaxLineLength and used as the unit for the
     * buffer size.
     */
    public static final int DEFAULT_LINE_LENGTH = 4 * 1024;

    private LogWriter listener = null;

    private String certificateSubject;
    private String certificateData;
    private int bufferSize;
    private int timeout;
    private String logPrefix;

    private DataHandler handler;
    private StreamHandler streamHandler;
    private ConnectionEvents eventSink;
    private final SocketEngine engine;
    private SqlException lastError;


    public TcpConnection(String hostname, int port) {
        engine = new SocketEngine(this);
        engine.config("UseDaemonThreads=true");
        engine.config("MaxLineLength=" + DEFAULT_LINE_LENGTH);
        // A host containing a colon is taken as an IPv6 literal; a null host or one without a
        // colon turns IPv6 off.
        if (hostname != null && hostname.indexOf(":") > -1) {
            engine.config("UseIPv6=true");
        } else {
            engine.config("UseIPv6=false");
        }
        // The connection starts non-blocking and with security mode NONE; both can be changed
        // later through setBlocking and setSecurityMode.
        engine.setBlocking(false);
        engine.setRemoteHost(hostname);
        engine.setRemotePort(port);
        engine.setSecurityMode("NONE");

        // Default the buffer size to 10 times the default max line length
        bufferSize = DEFAULT_LINE_LENGTH * 10;
        timeout = 0; // no timeout by default
        logPrefix = "ClientPort";
    }

    public void setEventSink(ConnectionEvents sink) {
        eventSink = sink;
    }

    public void setBufferSize(int size) {
        // Rounds up past size to a multiple of the line length, adding a full line even when size
        // is already a multiple: 5000 gives (9096/4096 = 2) * 4096 = 8192, 4096 gives 8192, and 0
        // gives 4096. Only this field changes; the engine is not told.
        bufferSize = ((size + DEFAULT_LINE_LENGTH) / DEFAULT_LINE_LENGTH) * DEFAULT_LINE_LENGTH;
    }

    @Override
    public String config(String input) {
        return engine.config(input);
    }

    @Override
    public void setBlocking(boolean value) {
        engine.setBlocking(value);
    }

    @Override
    public void setTimeout(int value) {
        engine.setTimeout(value);
    }


    @Override
    public void setSslCert(int code, String command, String prefix, String arguments) {
        engine.setSslCert(code, command, prefix, arguments);
    }

    @Override
    public void setServerCertificate(String certificate) {
        // The raw string is kept for onSslServerAuthentication, which converts it to bytes when
        // verifying the server.
        certificateData = certificate;
        boolean success = false;
        Exception ex = null;
        boolean fullChain = false;
        // A value that looks like a file path is first tried as a certificate file; a failure
        // there is only logged at level 4, and the value is then tried as certificate text.
        if (StringUtils.isFilePath(certificate)) {
            try {
                engine.loadServerCertFile(certificate);
                success = true;
            } catch (Exception e) {
                if (listener != null) listener.log(4, "SSLServerCert File", StringUtils.describe(e));
            }
        }
        if (!success) {
            try {
                String decoded = StringUtils.loadText(certificate, false);
                // fullChain decides whether a later failure is fatal: text containing CERTIFICATE
                // turns a failure into a RuntimeException, while any other text only logs it. If
                // loadText itself throws, the flag keeps its earlier value.
                fullChain = decoded != null && decoded.length() > 0
                        && decoded.indexOf("CERTIFICATE") > -1;
                engine.setServerCert(9, decoded, "", "*");
            } catch (Exception e) {
                if (fullChain) {
                    throw new RuntimeException(e);
                } else {
                    if (listener != null)
                        listener.log(4, "SSLServerCert Encoded", StringUtils.describe(e));
                }
            }
        }
        // Runs whether or not a server certificate was set above, handing the same text to the
        // engine as its CA certificates under the same fail-or-log rule.
        try {
            String data = StringUtils.loadText(certificate, false);
            fullChain = data != null && data.length() > 0 && data.indexOf("CERTIFICATE") > -1;
            engine.config("SSLServerCACerts=" + data);
        } catch (Exception e) {
            if (fullChain) {
                throw new RuntimeException(e);
            } else {
                if (listener != null)
                    listener.log(4, "SSLServerCACert", StringUtils.describe(e));
            }
        }
    }

    @Override
    public void setLogWriter(LogWriter writer) {
        listener = writer;
    }

    @Override
    public void setCertSubject(String subject) {
        certificateSubject = subject;
    }

    @Override
    public void setConnectionId(String idStr) {
        // A null id keeps the current prefix, which stays ClientPort until an id is set.
        if (idStr != null) {
            logPrefix = "[Connection: " + idStr + "]";
        }
    }

    public int getBufferSize() {
        // Never reports less than ten lines (40960 bytes), so after setBufferSize(5000) this still
        // returns 40960.
        return Math.max(bufferSize, 10 * DEFAULT_LINE_LENGTH);
    }

    @Override
    public void setDataHandler(DataHandler ch) {
        handler = ch;
    }

    @Override
    public void setStreamHandler(StreamHandler sh) {
        streamHandler = sh;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public void write(byte[] b) throws SqlException {
        write(b, 0, b.length);
    }

    @Override
    public void setSecurityMode(String password) {
        engine.setSecurityMode(password);
    }

    @Override
    public void setProxyAuth(String type) {
        engine.setProxyAuth(type);
    }

    @Override
    public void setProxyPort(int port) {
        engine.setProxyPort(port);
    }

    @Override
    public void setFirewallHost(String host) {
        engine.setFirewallHost(host);
    }

    @Override
    public void setFirewallUser(String user) {
        engine.setFirewallUser(user);
    }

    @Override
    public void setMaxLineLength(int length) {
        engine.setMaxLineLength(length);
    }

    @Override
    public boolean isConnected() {
        return engine.isConnected();
    }


    @Override
    public void setUseSsl(boolean useSsl) {
        engine.setUseSsl(useSsl);
    }

    @Override
    public void connect() {
        engine.connect();
    }

    @Override
    public int getMaxLineLength() {
        return engine.getMaxLineLength();
    }

    @Override
    public void disconnect() {
        engine.disconnect();
    }

    @Override
    public void notifyWaiters() {
        // notifyAll needs the engine's monitor, so the lock is required; without it the call
        // throws IllegalMonitorStateException.
        synchronized (engine) {
            engine.notifyAll();
        }
    }

    @Override
    public void setRemoteHost(String filter) {
        engine.setRemoteHost(filter);
    }

    @Override
    public void setRemotePort(int bufferSize) {
        engine.setRemotePort(bufferSize);
    }

    @Override
    public void reset() {
        engine.reset();
    }

    @Override
    public void flush() {
    }

    @Override
    public int getLocalPort() {
        return engine.getLocalPort();
    }

    @Override
    public void close() {
        engine.close();
    }

    @Override
    public String getStatus() {
        return engine.getStatus();
    }

    @Override
    public SqlException getLastError() {
        // Set only by onDataIn when a handler throws; nothing here clears it, so it holds the most
        // recent such failure.
        return lastError;
    }


    @Override
    public void write(byte[] buf, int start, int len) {
        // A null buffer or zero length returns before any logging or sending.
        if (buf == null || len == 0) return;

        if (listener != null) {
            listener.log(3, logPrefix, "Send Begin - Length: " + len);
            listener.log(3, logPrefix, buf, start, len);
        }
        engine.send(buf, start, len);
        if (listener != null)
            listener.log(3, logPrefix, "Send End.");
    }


    @Override
    public void onConnected(int code, String desc) {
        if (listener != null) {
            listener.log(2, logPrefix, "Connected (" + code + " - " + desc + ")");
        }

    }

    @Override
    public void onSslServerAuthentication(byte[] certEncoded, String s, String s1, String s2, boolean[] acceptData) {
        // The certificate is checked against the stored certificate and subject only when the
        // engine has not already accepted it. A successful check sets the one-element out array to
        // true, and a check that throws is logged at level 0 and leaves it false.
        if (!acceptData[0]) {
            try {
                byte[] cert = StringUtils.toBytes(certificateData);
                boolean accept = SslCertHandler.verifyCertificate(cert, certificateSubject, certEncoded, acceptData[0]);
                if (accept) {
                    acceptData[0] = true;
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.log(0, logPrefix, WriteException.describe(e));
                }
            }
        }

        if (listener != null) {
            listener.log(2, logPrefix, "SSLServerAuthentication");

            listener.log(3, logPrefix, "CertEncoded: ");
            listener.log(3, logPrefix, certEncoded);

            listener.log(3, logPrefix, "Subject: " + s);
            listener.log(3, logPrefix, "Issuer: " + s1);
            listener.log(3, logPrefix, "Status: " + s2);
            listener.log(3, logPrefix, "Accept: " + (acceptData[0] ? "true" : "false"));
        }
    }

    @Override
    public void onDataIn(byte[] data, boolean move) {
        if (data == null) return;

        int length = data.length;

        // With a stream handler set, the engine's received length replaces data.length, both for
        // the log and for the StreamHandler call.
        if (streamHandler != null) {
            length = engine.getReceivedLength();
        }
        if (listener != null) {
            listener.log(3, logPrefix, "DataIn, Length: " + length);
            listener.log(3, logPrefix, data, 0, length);
        }
        // A DataHandler takes precedence; the StreamHandler gets the data only when no DataHandler
        // is set.
        if (handler != null) {
            try {
                handler.onData(data);
            } catch (Exception e) {
                if (listener != null) {
                    listener.log(0, logPrefix, ErrorFormatter.format(e));
                }

                // Errors are not rethrown into the engine's callback: a SqlException is stored as
                // is, and anything else is wrapped with its description and cause.
                if (e instanceof SqlException) {
                    lastError = (SqlException) e;
                } else {
                    lastError = new SqlException(null, StringUtils.describe(e), e);
                }
            }
        } else if (streamHandler != null) {
            try {
                streamHandler.onData(data, 0, engine.getReceivedLength());
            } catch (Exception e) {
                if (listener != null) {
                    listener.log(0, logPrefix, ErrorFormatter.format(e));
                }

                if (e instanceof SqlException) {
                    lastError = (SqlException) e;
                } else {
                    lastError = new SqlException(null, StringUtils.describe(e), e);
                }
            }
        }
    }

    @Override
    public void onConnectionStatus(String host, int port, String message) {
        if (listener != null) {
            listener.log(2, logPrefix, "ConnectionStatus: " + host + " (" + port + " - " + message + ")");
        }
    }

    @Override
    public void onDisconnected(int code, String text) {
        // A failing event sink is logged and swallowed, so the disconnect is still logged.
        try {
            if (eventSink != null) {
                eventSink.onDisconnected(code, text);
            }
        } catch (Exception ex) {
            if (listener != null)
                listener.log(0, logPrefix, ErrorFormatter.format(ex));
        }
        if (listener != null) {
            listener.log(2, logPrefix, "Disconnected (" + code + " - " + text + ")");
        }
    }

    @Override
    public void onError(int code, String message) {
        if (listener != null) {
            listener.log(0, logPrefix, "Socket Error (" + code + " - " + message + ")");
        }
    }

    @Override
    public void onReadyToSend() {
    }

    @Override
    public void onSslStatus(String message) {
        if (listener != null) {
            listener.log(3, logPrefix, "SSLStatus: " + message);
        }
    }

}
