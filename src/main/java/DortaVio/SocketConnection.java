package DortaVio;

/**
 * A socket-like connection: a plain TCP connection ({@link TcpConnection}) or one carried over
 * an SSH tunnel ({@link SshClientEvents}). {@link TlsSocketFacade} holds one and delegates to it.
 */
interface SocketConnection {

    String config(String setting);

    void setBlocking(boolean blocking);

    void setTimeout(int seconds);

    /** Passes an SSL certificate event on: code, command, prefix and arguments. */
    void setSslCert(int code, String command, String prefix, String arguments);

    /** The certificate (file, PEM or thumbprint) the server must present. */
    void setServerCertificate(String certificate);

    void setLogWriter(LogWriter writer);

    void setCertSubject(String subject);

    void setConnectionId(String id);

    /** Receives the data read, as whole blocks. */
    void setDataHandler(DataHandler handler);

    /** Receives the data read, as ranges of a buffer. */
    void setStreamHandler(StreamHandler handler);

    void write(byte[] data) throws SqlException;

    void write(byte[] data, int offset, int length);

    void setSecurityMode(String mode);

    void setProxyAuth(String type);

    void setProxyPort(int port);

    void setFirewallHost(String host);

    void setFirewallUser(String user);

    void setMaxLineLength(int length);

    boolean isConnected();

    void setUseSsl(boolean useSsl);

    void connect();

    int getMaxLineLength();

    void disconnect();

    /** Wakes up the threads waiting for data. */
    void notifyWaiters();

    void setRemoteHost(String host);

    void setRemotePort(int port);

    void reset();

    void flush();

    int getLocalPort();

    void close();

    String getStatus();

    /** The error raised while passing on received data, if any. */
    SqlException getLastError();
}
