package DortaVio;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One client connection of a {@link BaseServer}: owns the socket, reads it on its own thread and
 * hands every block of bytes received to {@link #onReceive}; the first thing the thread does is
 * {@link #authenticate} (the server speaks first).
 */
abstract class ServerTable
{
	private final BaseServer owner;
	private Socket socket;
	private final String clientName;
	private final String serverName;
	private final Object writeLock = new Object();

	/** The id the server keeps the connection under. */
	protected String connectionKey;

	private OutputStream output;
	private InputStream input;
	private volatile boolean open;
	private volatile boolean ready;
	private String userName = "";
	private String catalogName = "";

	protected ServerTable(BaseServer owner, Socket socket, String clientName, String serverName)
	{
		this.owner = owner;
		this.socket = socket;
		this.clientName = clientName;
		this.serverName = serverName;
		this.open = socket != null && socket.isConnected() && !socket.isClosed();
	}

	/** The server notes a message about the connection. */
	public abstract void onMessage(int level, String message);

	/** The connection has been closed. */
	public abstract void onClose(int level, String message);

	/** Starts the login: called once, before anything is read. */
	public abstract void authenticate();

	/** Bytes have been received. */
	public abstract void onReceive(byte[] data, boolean initialPacket);

	void setConnectionKey(String key)
	{
		this.connectionKey = key;
	}

	public String getConnectionId()
	{
		return connectionKey;
	}

	public String getClientName()
	{
		return clientName;
	}

	public String getServerName()
	{
		return serverName;
	}

	public String getHost()
	{
		return socket.getInetAddress() == null ? "" : socket.getInetAddress().getHostAddress();
	}

	public String getPort()
	{
		return String.valueOf(socket.getPort());
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName == null ? "" : userName;
	}

	public String getCatalogName()
	{
		return catalogName;
	}

	public void setCatalogName(String catalogName)
	{
		this.catalogName = catalogName == null ? "" : catalogName;
	}

	public BaseServer getOwner()
	{
		return owner;
	}

	public boolean isOpen()
	{
		return open;
	}

	/**
	 * Whether the connection is open and its reader runs.
	 */
	public boolean isReady()
	{
		return open && ready;
	}

	/**
	 * Writes bytes to the client.
	 *
	 * @param data the bytes
	 * @param flush non-zero to flush at once
	 */
	public void send(byte[] data, int flush)
	{
		if (!open)
		{
			throw new ByteIoException("The connection is closed.");
		}
		try
		{
			synchronized (writeLock)
			{
				if (output == null)
				{
					output = socket.getOutputStream();
				}
				output.write(data);
				if (flush != 0)
				{
					output.flush();
				}
			}
		}
		catch (java.io.IOException ex)
		{
			disconnect();
			throw new ByteIoException(ex.getMessage());
		}
	}

	/**
	 * Closes the socket; the reader thread then ends and reports the close.
	 */
	public void disconnect()
	{
		open = false;
		try
		{
			socket.close();
		}
		catch (Exception ex)
		{
		}
	}

	public void close()
	{
		disconnect();
	}

	/**
	 * Switches the connection to TLS as the server side; called on the reader thread, before the
	 * client's TLS handshake is read.
	 */
	public void startTls(javax.net.ssl.SSLContext context) throws java.io.IOException
	{
		synchronized (writeLock)
		{
			javax.net.ssl.SSLSocket tls = (javax.net.ssl.SSLSocket) context.getSocketFactory().createSocket(
					socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
			tls.setUseClientMode(false);
			tls.startHandshake();
			socket = tls;
			output = null;
			input = null;
		}
	}

	/**
	 * Starts the reader thread.
	 */
	void start(int priority, int timeoutMs)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				readLoop();
			}
		}, "RemotingConnection-" + connectionKey);
		t.setDaemon(true);
		if (priority >= Thread.MIN_PRIORITY && priority <= Thread.MAX_PRIORITY)
		{
			t.setPriority(priority);
		}
		try
		{
			if (timeoutMs > 0)
			{
				socket.setSoTimeout(timeoutMs);
			}
			socket.setTcpNoDelay(true);
		}
		catch (Exception ex)
		{
		}
		t.start();
	}

	private void readLoop()
	{
		String reason = "";
		int level = 2;
		try
		{
			ready = true;
			authenticate();
			byte[] buffer = new byte[16384];
			boolean first = true;
			while (open)
			{
				if (input == null)
				{
					input = socket.getInputStream();
				}
				int n = input.read(buffer);
				if (n < 0)
				{
					break;
				}
				if (n == 0)
				{
					continue;
				}
				byte[] data = new byte[n];
				System.arraycopy(buffer, 0, data, 0, n);
				onReceive(data, first);
				first = false;
			}
		}
		catch (Exception ex)
		{
			if (open)
			{
				reason = ex.getMessage();
				level = 1;
			}
		}
		finally
		{
			ready = false;
			disconnect();
			onClose(level, reason);
		}
	}
}
