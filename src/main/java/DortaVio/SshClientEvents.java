package DortaVio;

/**
 * A connection carried over an SSH tunnel: the socket-like operations it
 * offers and the SSH client events it receives besides those of ObjectStore
 * (connected, disconnected, channel opened/closed/data, host key check).
 */
interface SshClientEvents extends ObjectStore, SocketConnection {

	/* ---- connection operations ---- */

	void send(byte[] data);

	void send(byte[] data, int offset, int len);

	void setOption(String option);

	void setCertStore(String store);

	void setCertStoreType(int type);

	void setCertPassword(String password);

	void setCertSubject(String subject);

	void setAuthMode(int mode);

	boolean isNoTerminal();

	void setNoTerminal(boolean noTerminal);

	void setDataReceiver(DataReceiver sink);

	void setBlockConsumer(BlockConsumer sink);

	void disconnect();

	int doEvents();

	void interrupt();

	void wakeUp();

	void setRemoteHost(String host);

	void setRemotePort(int port);

	void prepare();

	void openChannel();

	int getLocalPort();

	void reset();

	String getLocalHost();

	SqlException getLastError();

	String config(String setting);

	void setBlocking(boolean blocking);

	void setTimeout(int seconds);

	void queueMessage(int type, String channel, String name, String data);

	void setLocalAddress(String address);

	void setLogger(LogWriter logger);

	void setFirewallHost(String host);

	void setConnectionId(String id);

	/* ---- the socket operations of SocketConnection, under the names of the SSH session ---- */

	@Override
	default void write(byte[] data) {
		send(data);
	}

	@Override
	default void write(byte[] data, int offset, int length) {
		send(data, offset, length);
	}

	@Override
	default void setLogWriter(LogWriter writer) {
		setLogger(writer);
	}

	@Override
	default void setDataHandler(DataHandler handler) {
		setDataReceiver(handler == null ? null : handler::onData);
	}

	@Override
	default void setStreamHandler(StreamHandler handler) {
		setBlockConsumer(handler == null ? null : (buffer, offset, count) -> {
			handler.onData(buffer, offset, count);
			return true;
		});
	}

	@Override
	default void setSslCert(int code, String command, String prefix, String arguments) {
		queueMessage(code, command, prefix, arguments);
	}

	@Override
	default void setServerCertificate(String certificate) {
		setCertStore(certificate);
	}

	@Override
	default void setSecurityMode(String mode) {
		setCertPassword(mode);
	}

	@Override
	default void setProxyAuth(String type) {
		setOption(type);
	}

	@Override
	default void setFirewallUser(String user) {
		setLocalAddress(user);
	}

	@Override
	default void setProxyPort(int port) {
		setCertStoreType(port);
	}

	@Override
	default void setMaxLineLength(int length) {
		setAuthMode(length);
	}

	@Override
	default boolean isConnected() {
		return isNoTerminal();
	}

	@Override
	default void setUseSsl(boolean useSsl) {
		setNoTerminal(useSsl);
	}

	@Override
	default void connect() {
		openChannel();
	}

	@Override
	default int getMaxLineLength() {
		return doEvents();
	}

	@Override
	default void notifyWaiters() {
		wakeUp();
	}

	@Override
	default void flush() {
		prepare();
	}

	@Override
	default void close() {
		interrupt();
	}

	@Override
	default String getStatus() {
		return getLocalHost();
	}

	/* ---- events ---- */

	/** A step of the connection: event name, code and description. */
	void reportConnectionStatus(String event, int code, String description);

	/** A status message of the SSH client. */
	void reportStatus(String message);

	/** A named event with code and value; passed on as a status by default. */
	@Override
	default void addEntryByName(String key, int code, String value) {
		reportConnectionStatus(key, code, value);
	}

	/** The channel was reset by the server; passed on as a closed channel by default. */
	@Override
	default void reset(String channel) {
		open(channel);
	}
}
