package DortaVio;

/**
 * A message given to a protocol server: its category (0 error, 1 warning, 2 information), sender, code and text.
 */
final class ServerMessage
{
	private final int category;
	private final String sender;
	private final String code;
	private final String message;

	public ServerMessage(int category, String sender, String code, String message)
	{
		this.category = category;
		this.sender = sender;
		this.code = code;
		this.message = message;
	}

	public int getCategory()
	{
		return category;
	}

	public String getSender()
	{
		return sender;
	}

	public String getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(sender))
		{
			sb.append(sender).append(": ");
		}
		if (!StringUtils.isNullOrEmpty(code))
		{
			sb.append('[').append(code).append("] ");
		}
		sb.append(message);
		return sb.toString();
	}
}
