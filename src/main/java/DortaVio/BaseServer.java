package DortaVio;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A TCP server: listens on a port, accepts clients on its own thread, keeps every open connection
 * (a {@link ServerTable}) under its id and reports what happens through its event methods.
 * A timer calls {@link #onTimer} at the configured interval while the server runs.
 */
abstract class BaseServer
{
	protected final Object engineConfig;
	protected final Object options;

	/** The open connections, by connection id. */
	protected final Hashtable<String, Object> defaultInfo = new Hashtable<String, Object>();

	private final Hashtable<String, String> settings = new Hashtable<String, String>();

	private String localHost = null;
	private int port = 3306;
	private int backlog = 50;
	private int limit = 0;
	private int logLevel = 2;
	private int mode = 0;
	private volatile boolean acceptEnabled = true;
	private int priority = Thread.NORM_PRIORITY;
	private int timeoutMs = 0;
	private boolean timeoutEnabled = false;
	private int intervalMs = 1000;
	private int retryCount = 0;

	private ServerSocket serverSocket;
	private Thread acceptThread;
	private Timer timer;
	private volatile boolean listening;
	private int nextId = 0;

	protected BaseServer(Object engineConfig, Object options)
	{
		this.engineConfig = engineConfig;
		this.options = options;
	}

	//------------------------------------------------------------------------------------------
	// Events
	//------------------------------------------------------------------------------------------
	public abstract void onMessage(String messageText, int messageCode, String severity, String connectionId);

	public abstract void onData(Object data, String connectionId);

	public abstract void onAuthenticate(Object data, byte[] auth, String host, String port, String connectionId, boolean[] ok);

	protected abstract void onConnecting(String connectionId, int connectCode, boolean[] ok);

	protected abstract void onConnected(String connectionId, int code, String description);

	protected abstract void onDisconnected(String connectionId, int code, String description);

	protected abstract void onConnectionEvent(String connectionId, int code, String description);

	/**
	 * Creates the object that serves an accepted client.
	 */
	protected abstract ServerTable createConnection(Socket socket, String connectionId) throws Exception;

	/**
	 * Called by the timer while the server runs.
	 */
	protected void onTimer()
	{
	}

	//------------------------------------------------------------------------------------------
	// Settings given by the session
	//------------------------------------------------------------------------------------------
	public abstract void setCallback(ServerListener listener);

	public abstract void setLogger(ServerLogger logger) throws Exception;

	/** Adds a user that may log in. */
	public abstract void enableUser(String userName) throws Exception;

	/** Lets a user use a database. */
	public abstract void grantAccess(String databaseName, String userName) throws Exception;

	/** Loads the certificate the server offers for TLS. */
	public abstract void loadCertificate(int storeType, String store, String password, String subject) throws Exception;

	public void setPort(int port)
	{
		this.port = port;
	}

	public int getPort()
	{
		return port;
	}

	public void setLocalHost(String host)
	{
		this.localHost = host;
	}

	/** The listen backlog. */
	public void setThreshold(int value)
	{
		this.backlog = value;
	}

	/** The highest level of the messages reported (0 errors ... 3 details). */
	public void setLevel(int level) throws ByteIoException
	{
		if (level < 0)
		{
			throw new ByteIoException(Messages.format("Invalid log level: {0}.", new Object[]{level}));
		}
		this.logLevel = level;
	}

	public int getLevel()
	{
		return logLevel;
	}

	public void setMode(int value) throws ByteIoException
	{
		if (value < 0)
		{
			throw new ByteIoException(Messages.format("Invalid mode: {0}.", new Object[]{value}));
		}
		this.mode = value;
	}

	public int getMode()
	{
		return mode;
	}

	/** Whether new clients are accepted. */
	public void setEnabled(boolean value) throws ByteIoException
	{
		this.acceptEnabled = value;
	}

	public boolean isEnabled()
	{
		return acceptEnabled;
	}

	/** The most connections open at once; 0 for no limit. */
	protected void setLimit(int value)
	{
		this.limit = value;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	/** The read timeout of the connections, in milliseconds. */
	public void setTimeout(int ms)
	{
		this.timeoutMs = ms;
	}

	public void setTimeoutEnabled(boolean value)
	{
		this.timeoutEnabled = value;
	}

	/** The timer interval, in milliseconds. */
	public void setInterval(int ms)
	{
		if (ms > 0)
		{
			this.intervalMs = ms;
		}
	}

	/** How often binding the port is retried. */
	public void setRetryCount(int value)
	{
		this.retryCount = value;
	}

	public void setOption(String property, String value)
	{
		settings.put(property.toLowerCase(), value == null ? "" : value);
	}

	public void applySetting(String property, String value)
	{
		setOption(property, value);
	}

	public void setScopedOption(String property, String value, String scope)
	{
		setOption(StringUtils.isNullOrEmpty(scope) ? property : scope + "." + property, value);
	}

	public void setFlaggedOption(String property, String value, int flags)
	{
		setOption(property, value);
	}

	public void setProperty(String property, String value)
	{
		setOption(property, value);
	}

	public String getSetting(String property)
	{
		return settings.get(property.toLowerCase());
	}

	/** The settings given to the server, by lower-case name. */
	public Hashtable<String, String> getSettings()
	{
		return settings;
	}

	public void sendMessage(ServerMessage message) throws Exception
	{
		processMessage(message);
	}

	//------------------------------------------------------------------------------------------
	// Running
	//------------------------------------------------------------------------------------------
	/**
	 * Starts listening.
	 */
	public synchronized void connect() throws Exception
	{
		if (listening)
		{
			return;
		}
		InetAddress bindAddress = StringUtils.isNullOrEmpty(localHost) ? null : InetAddress.getByName(localHost);
		Exception last = null;
		for (int i = 0; i <= Math.max(0, retryCount); i++)
		{
			try
			{
				ServerSocket ss = new ServerSocket();
				ss.setReuseAddress(true);
				ss.bind(new java.net.InetSocketAddress(bindAddress, port), backlog);
				serverSocket = ss;
				last = null;
				break;
			}
			catch (Exception ex)
			{
				last = ex;
				Thread.sleep(500);
			}
		}
		if (last != null)
		{
			throw new ByteIoException(Messages.format("Cannot listen on port {0}: {1}", new Object[]{"" + port, last.getMessage()}));
		}
		listening = true;
		acceptThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				acceptLoop();
			}
		}, "RemotingServer-" + port);
		acceptThread.start();
		timer = new Timer("RemotingServerTimer", true);
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					onTimer();
				}
				catch (Exception ex)
				{
				}
			}
		}, intervalMs, intervalMs);
	}

	public boolean isListening()
	{
		return listening;
	}

	public void stop()
	{
		stopServer();
	}

	public void close()
	{
		stop();
	}

	/**
	 * Stops listening and closes every connection.
	 */
	protected void stopServer()
	{
		listening = false;
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		try
		{
			if (serverSocket != null)
			{
				serverSocket.close();
			}
		}
		catch (Exception ex)
		{
		}
		serverSocket = null;
		List<Object> open;
		synchronized (defaultInfo)
		{
			open = new ArrayList<Object>(defaultInfo.values());
		}
		for (Object o : open)
		{
			((ServerTable) o).disconnect();
		}
	}

	private void acceptLoop()
	{
		while (listening)
		{
			Socket socket;
			try
			{
				socket = serverSocket.accept();
			}
			catch (Exception ex)
			{
				if (listening)
				{
					log(null, 0, ex.getMessage());
					continue;
				}
				return;
			}
			String id;
			synchronized (this)
			{
				id = String.valueOf(++nextId);
			}
			try
			{
				boolean[] ok = {acceptEnabled && (limit <= 0 || defaultInfo.size() < limit)};
				if (ok[0])
				{
					onConnecting(id, 0, ok);
				}
				if (!ok[0])
				{
					socket.close();
					continue;
				}
				ServerTable table = createConnection(socket, id);
				table.setConnectionKey(id);
				defaultInfo.put(id, table);
				onConnected(id, 0, socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
				table.start(priority, timeoutEnabled ? timeoutMs : 0);
			}
			catch (Exception ex)
			{
				log(id, 0, StringUtils.describe(ex));
				defaultInfo.remove(id);
				try
				{
					socket.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * The open connections, by id.
	 */
	protected Hashtable getTableMap()
	{
		return defaultInfo;
	}

	/**
	 * Closes an open connection.
	 */
	public void closeConnection(Object connectionId)
	{
		Object table = defaultInfo.get(connectionId);
		if (table instanceof ServerTable)
		{
			((ServerTable) table).disconnect();
		}
	}

	/**
	 * Reports a message of the server or of one of its connections.
	 */
	public void log(Object connectionId, int level, String message)
	{
		if (level <= logLevel)
		{
			onMessage(message, level == 0 ? 1 : 0, level == 0 ? "error" : "info", connectionId == null ? "" : connectionId.toString());
		}
	}

	/**
	 * A connection has been closed.
	 */
	public void onConnectionClosed(Object connectionId, int code, String message)
	{
		onDisconnected(connectionId.toString(), code, message);
		defaultInfo.remove(connectionId);
	}

	public void notifyEvent(String connectionId, String eventName)
	{
		onConnectionEvent(connectionId, 0, eventName);
	}

	public void notifyData(String connectionId, byte[] data, String eventName, String className, String location, String catId, boolean[] shuttingDown)
	{
		onData(data, connectionId);
	}

	protected void processMessage(ServerMessage message)
	{
		int category = message.getCategory();
		onMessage(message.toString(), category == 0 ? 1 : 0, category == 0 ? "error" : (category == 1 ? "warning" : "info"), message.getSender());
	}

	/**
	 * Gives an event code to every open connection (700 closes them).
	 */
	protected void processCode(int code)
	{
		List<String> ids;
		synchronized (defaultInfo)
		{
			ids = new ArrayList<String>(defaultInfo.keySet());
		}
		for (String id : ids)
		{
			onConnectionEvent(id, code, "");
		}
	}

	/** Whether a key of the session's cache is an open connection. */
	public boolean isTracked(String key)
	{
		return defaultInfo.containsKey(key);
	}

	/** Releases an expired key of the session's cache: closes the connection. */
	public void releaseKey(String key)
	{
		closeConnection(key);
	}
}
