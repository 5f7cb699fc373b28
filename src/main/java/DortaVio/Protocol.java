package DortaVio;

/**
 * The state of the MySQL protocol on one connection: the capabilities agreed with the client,
 * the sequence ids of the packets, the largest packet allowed and the character set of the client.
 */
abstract class Protocol
{
	public static final int CLIENT_LONG_PASSWORD = 1;
	public static final int CLIENT_FOUND_ROWS = 2;
	public static final int CLIENT_LONG_FLAG = 4;
	public static final int CLIENT_CONNECT_WITH_DB = 8;
	public static final int CLIENT_NO_SCHEMA = 16;
	public static final int CLIENT_COMPRESS = 32;
	public static final int CLIENT_ODBC = 64;
	public static final int CLIENT_LOCAL_FILES = 128;
	public static final int CLIENT_IGNORE_SPACE = 256;
	public static final int CLIENT_PROTOCOL_41 = 512;
	public static final int CLIENT_INTERACTIVE = 1024;
	public static final int CLIENT_SSL = 2048;
	public static final int CLIENT_TRANSACTIONS = 8192;
	public static final int CLIENT_SECURE_CONNECTION = 32768;
	public static final int CLIENT_MULTI_STATEMENTS = 1 << 16;
	public static final int CLIENT_MULTI_RESULTS = 1 << 17;
	public static final int CLIENT_PS_MULTI_RESULTS = 1 << 18;
	public static final int CLIENT_PLUGIN_AUTH = 1 << 19;
	public static final int CLIENT_CONNECT_ATTRS = 1 << 20;
	public static final int CLIENT_PLUGIN_AUTH_LENENC_CLIENT_DATA = 1 << 21;
	public static final int CLIENT_DEPRECATE_EOF = 1 << 24;

	public static final int SERVER_STATUS_IN_TRANS = 1;
	public static final int SERVER_STATUS_AUTOCOMMIT = 2;
	public static final int SERVER_MORE_RESULTS_EXISTS = 8;

	/** What the server offers. */
	public static final int SERVER_CAPABILITIES = CLIENT_LONG_PASSWORD | CLIENT_FOUND_ROWS | CLIENT_LONG_FLAG
			| CLIENT_CONNECT_WITH_DB | CLIENT_NO_SCHEMA | CLIENT_ODBC | CLIENT_IGNORE_SPACE | CLIENT_PROTOCOL_41
			| CLIENT_INTERACTIVE | CLIENT_TRANSACTIONS | CLIENT_SECURE_CONNECTION | CLIENT_MULTI_STATEMENTS
			| CLIENT_MULTI_RESULTS | CLIENT_PS_MULTI_RESULTS | CLIENT_PLUGIN_AUTH | CLIENT_CONNECT_ATTRS
			| CLIENT_PLUGIN_AUTH_LENENC_CLIENT_DATA;

	private volatile int clientCapabilities = SERVER_CAPABILITIES;
	private volatile int sequence = 0;
	private volatile int maxPacketSize = 64 * 1024 * 1024;
	private volatile int clientCollation = 33;

	public int getClientCapabilities()
	{
		return clientCapabilities;
	}

	/**
	 * Keeps the capabilities both sides have.
	 */
	public void setClientCapabilities(int capabilities)
	{
		this.clientCapabilities = capabilities & (SERVER_CAPABILITIES | CLIENT_SSL);
	}

	public boolean has(int capability)
	{
		return (clientCapabilities & capability) != 0;
	}

	/**
	 * The sequence id of the packet just read: the answer goes on from it.
	 */
	public void setSequence(byte received)
	{
		this.sequence = (received & 0xff) + 1;
	}

	/**
	 * The sequence id for the next packet sent.
	 */
	public synchronized byte nextSequence()
	{
		return (byte) (sequence++ & 0xff);
	}

	public void resetSequence()
	{
		this.sequence = 0;
	}

	public int getMaxPacketSize()
	{
		return maxPacketSize;
	}

	public void setMaxPacketSize(int size)
	{
		if (size > 0)
		{
			this.maxPacketSize = size;
		}
	}

	public int getClientCollation()
	{
		return clientCollation;
	}

	public void setClientCollation(int id)
	{
		this.clientCollation = id;
	}

	/**
	 * The connection id the protocol runs on.
	 */
	public abstract String getConnectionId();
}
