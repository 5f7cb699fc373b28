package DortaVio;

/**
 * Signals a protocol packet larger than the allowed size.
 */
public class PacketSizeException extends RuntimeException
{
	public PacketSizeException(String message)
	{
		super(message);
	}
}
