package DortaVio;

import java.nio.charset.Charset;

/**
 * A MySQL error sent to a client: the error number, the SQLSTATE and the message, written as an
 * ERR packet payload (0xFF, the number, '#', the SQLSTATE, the message).
 */
public class ByteSource2
{
	public static final ByteSource2 GENERAL_ERROR = new ByteSource2(1105, "HY000", "Unknown error.");
	public static final ByteSource2 UNKNOWN_DATABASE = new ByteSource2(1049, "42000", "Unknown database.");
	public static final ByteSource2 ACCESS_DENIED = new ByteSource2(1044, "42000", "Access denied.");
	public static final ByteSource2 NO_DATABASE = new ByteSource2(1046, "3D000", "No database selected.");
	public static final ByteSource2 SYNTAX_ERROR = new ByteSource2(1064, "42000", "You have an error in your SQL syntax.");
	public static final ByteSource2 UNKNOWN_COMMAND = new ByteSource2(1047, "08S01", "Unknown command.");

	private int code;
	private String state;
	private String text;

	protected ByteSource2()
	{
	}

	public ByteSource2(int code, String sqlState, String message)
	{
		this.code = code;
		this.state = sqlState;
		this.text = message;
	}

	/**
	 * The same error with another message.
	 */
	public ByteSource2 error(String message)
	{
		return new ByteSource2(getErrorCode(), getSqlState(), message);
	}

	public int getErrorCode()
	{
		return code;
	}

	public String getSqlState()
	{
		return state;
	}

	public String getMessage()
	{
		return text;
	}

	/**
	 * The ERR packet payload.
	 */
	public byte[] toPayload(Charset charset)
	{
		byte[] msg = (getMessage() == null ? "" : getMessage()).getBytes(charset);
		String sqlState = getSqlState() == null || getSqlState().length() != 5 ? "HY000" : getSqlState();
		byte[] out = new byte[9 + msg.length];
		out[0] = (byte) 0xff;
		out[1] = (byte) getErrorCode();
		out[2] = (byte) (getErrorCode() >> 8);
		out[3] = '#';
		for (int i = 0; i < 5; i++)
		{
			out[4 + i] = (byte) sqlState.charAt(i);
		}
		System.arraycopy(msg, 0, out, 9, msg.length);
		return out;
	}
}
