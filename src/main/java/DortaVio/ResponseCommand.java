package DortaVio;

/**
 * Sends an OK packet: the rows a statement changed, or the shared state of a statement that
 * changed none; tells the client when more results follow.
 */
final class ResponseCommand implements CommandResponse
{
	private final ConnectionContext context;
	private final OkPacket ok;
	private final SharedState state;
	private final boolean moreResults;

	public ResponseCommand(ConnectionContext context, OkPacket ok, boolean moreResults)
	{
		this.context = context;
		this.ok = ok;
		this.state = null;
		this.moreResults = moreResults;
	}

	public ResponseCommand(ConnectionContext context, SharedState state, boolean moreResults)
	{
		this.context = context;
		this.ok = null;
		this.state = state;
		this.moreResults = moreResults;
	}

	@Override
	public void execute() throws RuntimeException
	{
		int more = moreResults ? Protocol.SERVER_MORE_RESULTS_EXISTS : 0;
		byte[] payload = ok != null ? ok.toPayload(Protocol.SERVER_STATUS_AUTOCOMMIT | more) : state.toPayload(moreResults);
		byte[] packet = Packet.build((byte) 0, payload);
		context.getOutputStream().write(packet, 0, packet.length);
	}

	@Override
	public long getCount()
	{
		return ok != null ? ok.getAffectedRows() : 0;
	}
}
