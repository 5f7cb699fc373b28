package DortaVio;

/**
 * Sends an error packet to the client of a context.
 */
final class ErrorResult extends BaseTask
{
	private final ByteSource2 error;

	public ErrorResult(ConnectionContext context, ByteSource2 error)
	{
		super(context);
		this.error = error;
	}

	@Override
	public void execute() throws RuntimeException
	{
		byte[] packet = CipherUtil.encodeError(Packet.createHeader((byte) 0), error, context.getCharset());
		context.getOutputStream().write(packet, 0, packet.length);
	}
}
