/*
 * Front for one SocketConnection that starts as a TcpConnection to the given host and port and can
 * be swapped for an SshSession by enableSsl(true). Nearly every method forwards to a connection
 * method, often under a different name, so each setter's effect depends on which connection is
 * current. Because the swap replaces the whole object, enableSsl must run before any other
 * setting; settings made earlier stay on the discarded TcpConnection.
 */
package DortaVio;

/**
 * Socket wrapper that delegates to a plain or an SSH based connection.
 */
public class TlsSocketFacade
{
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_IMPLICIT = 1;
    public static final byte TYPE_EXPLICIT = 2;
    public static final byte TYPE_SECURE = 3;
    public static final byte TYPE_TUNNEL = 4;

    public static final byte TYPE_TERMINATE = 99;

    public static final int BUFFER_SIZE = 4096;

    private SocketConnection connection;
    private String host;
    private int port;

    /**
     * Creates an instance of the socket.
     * @param hst The host of the connection.
     * @param prt The port of the connection.
     */
    public TlsSocketFacade(String hst, int prt) {
        host = hst;
        port = prt;

        connection = new TcpConnection(hst, prt);
    }

    /**
     * false leaves the current connection in place rather than going back to a TcpConnection; true
     * builds a new SshSession from the stored host and port each time it is called.
     */
    public void enableSsl(boolean useSsl) {
        if (useSsl) {
            connection = new SshSession();
            connection.setRemoteHost(host);
            connection.setRemotePort(port);
        }
    }

    public void setSslCertificate(String cert) {
        // Passes the value to the SSH session's setHost. While the connection is a TcpConnection
        // the value is ignored, as in every setter guarded by an SshSession check.
        if (connection instanceof SshSession) {
            ((SshSession) connection).setHost(cert);
        }
    }

    public void setSslLevel(int level) {
        if (connection instanceof SshSession) {
            ((SshSession) connection).setPort(level);
        }
    }

    public void setSslPassword(String pwd) {
        if (connection instanceof SshSession) {
            ((SshSession) connection).setUser(pwd);
        }
    }

    public void setSslStore(String store) {
        if (connection instanceof SshSession) {
            ((SshSession) connection).setPassword(store);
        }
    }

    public void setSslSubject(String subject) {
        if (connection instanceof SshSession) {
            ((SshSession) connection).setFingerprint(subject);
        }
    }

    public String sendCommand(String input) {
        return connection.config(input);
    }

    public void setBlocking(boolean blocking) {
        connection.setBlocking(blocking);
    }

    public void setTimeout(int timeout) {
        connection.setTimeout(timeout);
    }

    public void fireStatus(int port, String status, String message, String command) {
        // Forwards its four arguments unchanged to the connection's setSslCert.
        connection.setSslCert(port, status, message, command);
    }

    public void fireEvent(int statusCode, String status, String message, String command) {
        if (connection instanceof SshSession) {
            ((SshSession) connection).sendMessage(statusCode, status, message, command);
        }
    }

    public void setProxyUser(String user) {
        if (connection instanceof SshSession) {
            ((SshSession) connection).setCommand(user);
        }
    }

    public void setProxyHost(String host) {
        // Forwards to setServerCertificate; on a TcpConnection the value is loaded as a
        // certificate file or as certificate text.
        connection.setServerCertificate(host);
    }

    public void setSslProtocols(int value) {
        // Sends the value to the connection as the SSLEnabledProtocols setting, written in
        // decimal.
        connection.config("SSLEnabledProtocols=" + value);
    }

    public void setListener(LogWriter log) {
        connection.setLogWriter(log);
    }

    public void setLocalAddress(String ip) {
        connection.setCertSubject(ip);
    }

    public void setRemoteAddress(String ip) {
        // Forwards to setConnectionId, which on a TcpConnection turns the value into the log
        // prefix and ignores null.
        connection.setConnectionId(ip);
    }

    public void setHandler(DataHandler ch) {
        connection.setDataHandler(ch);
    }

    public void setStreamHandler(StreamHandler sh) {
        connection.setStreamHandler(sh);
    }

    public void writeBytes(byte[] b)
            throws SqlException {
        connection.write(b);
    }

    public void setProxyPassword(String password) {
        connection.setSecurityMode(password);
    }

    public void setProxyAuth(String type) {
        connection.setProxyAuth(type);
    }

    public void setProxyPort(int port) {
        connection.setProxyPort(port);
    }

    public void setFirewallHost(String host) {
        connection.setFirewallHost(host);
    }

    public void setFirewallUser(String user) {
        connection.setFirewallUser(user);
    }

    public void setMaxLineLength(int len) {
        connection.setMaxLineLength(len);
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    public void setUseSsl(boolean useSsl) {
        connection.setUseSsl(useSsl);
    }

    public void connect() {
        connection.connect();
    }

    public void receiveBytes(byte[] b, boolean isText) {
        // Feeds the bytes to TcpConnection.onDataIn as if they had arrived from the socket,
        // passing isText as its move flag; on an SshSession it does nothing.
        if (connection instanceof TcpConnection) {
            ((TcpConnection) connection).onDataIn(b, isText);
        }
    }

    public int getMaxLineLength() {
        return connection.getMaxLineLength();
    }

    public void disconnect() {
        connection.disconnect();
    }

    public void waitForData() {
        // Wakes threads waiting on the connection rather than blocking; on a TcpConnection that is
        // a notifyAll on the engine.
        connection.notifyWaiters();
    }

    /**
     * This method and setBufferSize forward to the connection's remote host and remote port
     * setters, respectively.
     */
    public void setDataFilter(String filter) {
        connection.setRemoteHost(filter);
    }

    public void setBufferSize(int bufSize) {
        connection.setRemotePort(bufSize);
    }

    public void reset() {
        connection.reset();
    }

    public int getLocalPort() {
        return connection.getLocalPort();
    }

    public void flush() {
        connection.flush();
    }

    public void close() {
        connection.close();
    }

    public String getStatus() {
        return connection.getStatus();
    }

    public void setEventSink(ConnectionEvents ec) {
        // Only a TcpConnection takes an event sink; after enableSsl(true) this call does nothing.
        if (connection instanceof TcpConnection) {
            ((TcpConnection) connection).setEventSink(ec);
        }
    }

    public void writeRange(byte[] buf, int start, int len) {
        connection.write(buf, start, len);
    }

    public SqlException getLastError() {
        return connection.getLastError();
    }
}
