package DortaVio;

import java.nio.charset.Charset;

/**
 * A command packet of a logged-in client: the command byte and what follows it (the SQL text of
 * COM_QUERY and COM_STMT_PREPARE, the database of COM_INIT_DB, the statement id of the COM_STMT_ commands).
 */
final class BindPacket
{
	public static final int COM_SLEEP = 0;
	public static final int COM_QUIT = 1;
	public static final int COM_INIT_DB = 2;
	public static final int COM_QUERY = 3;
	public static final int COM_FIELD_LIST = 4;
	public static final int COM_STATISTICS = 9;
	public static final int COM_PROCESS_INFO = 10;
	public static final int COM_PROCESS_KILL = 12;
	public static final int COM_DEBUG = 13;
	public static final int COM_PING = 14;
	public static final int COM_CHANGE_USER = 17;
	public static final int COM_STMT_PREPARE = 22;
	public static final int COM_STMT_EXECUTE = 23;
	public static final int COM_STMT_SEND_LONG_DATA = 24;
	public static final int COM_STMT_CLOSE = 25;
	public static final int COM_STMT_RESET = 26;
	public static final int COM_SET_OPTION = 27;
	public static final int COM_STMT_FETCH = 28;
	public static final int COM_RESET_CONNECTION = 31;

	private final int command;
	private final byte[] payload;
	private final Charset charset;

	private BindPacket(int command, byte[] payload, Charset charset)
	{
		this.command = command;
		this.payload = payload;
		this.charset = charset;
	}

	/**
	 * @param payload the packet payload
	 * @param charset the charset of the client's text
	 * @throws QueryParseException when the packet is empty
	 */
	public static BindPacket parse(byte[] payload, Charset charset) throws QueryParseException
	{
		if (payload == null || payload.length == 0)
		{
			throw new QueryParseException(Messages.get("The command packet is empty."));
		}
		return new BindPacket(payload[0] & 0xff, payload, charset);
	}

	public int getCommand()
	{
		return command;
	}

	/**
	 * The text after the command byte (SQL, database or table name), without a final zero byte.
	 */
	public String getSql()
	{
		int end = payload.length;
		if (end > 1 && payload[end - 1] == 0)
		{
			end--;
		}
		return new String(payload, 1, end - 1, charset);
	}

	/**
	 * The statement id of a COM_STMT_ command.
	 */
	public long getHandle()
	{
		if (payload.length < 5)
		{
			return -1;
		}
		return (payload[1] & 0xffL) | ((payload[2] & 0xffL) << 8) | ((payload[3] & 0xffL) << 16) | ((payload[4] & 0xffL) << 24);
	}

	/**
	 * The bytes after the statement id of a COM_STMT_ command.
	 */
	public byte[] getData()
	{
		if (payload.length <= 5)
		{
			return new byte[0];
		}
		byte[] b = new byte[payload.length - 5];
		System.arraycopy(payload, 5, b, 0, b.length);
		return b;
	}

	public byte[] getPayload()
	{
		return payload;
	}

	public Charset getCharset()
	{
		return charset;
	}

	/**
	 * The name of a command ("COM_QUERY").
	 */
	public static String commandTag(int command)
	{
		switch (command)
		{
			case COM_SLEEP: return "COM_SLEEP";
			case COM_QUIT: return "COM_QUIT";
			case COM_INIT_DB: return "COM_INIT_DB";
			case COM_QUERY: return "COM_QUERY";
			case COM_FIELD_LIST: return "COM_FIELD_LIST";
			case COM_STATISTICS: return "COM_STATISTICS";
			case COM_PROCESS_INFO: return "COM_PROCESS_INFO";
			case COM_PROCESS_KILL: return "COM_PROCESS_KILL";
			case COM_DEBUG: return "COM_DEBUG";
			case COM_PING: return "COM_PING";
			case COM_CHANGE_USER: return "COM_CHANGE_USER";
			case COM_STMT_PREPARE: return "COM_STMT_PREPARE";
			case COM_STMT_EXECUTE: return "COM_STMT_EXECUTE";
			case COM_STMT_SEND_LONG_DATA: return "COM_STMT_SEND_LONG_DATA";
			case COM_STMT_CLOSE: return "COM_STMT_CLOSE";
			case COM_STMT_RESET: return "COM_STMT_RESET";
			case COM_SET_OPTION: return "COM_SET_OPTION";
			case COM_STMT_FETCH: return "COM_STMT_FETCH";
			case COM_RESET_CONNECTION: return "COM_RESET_CONNECTION";
			default: return "COM_" + command;
		}
	}
}
