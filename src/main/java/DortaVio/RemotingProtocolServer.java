package DortaVio;

/**
 * The protocol servers of the remoting daemon: the MySQL protocol (MYSQL, the default).
 */
final class RemotingProtocolServer extends ProtocolServer
{
	@Override
	public boolean supports(String protocolName)
	{
		return StringUtils.isNullOrEmpty(protocolName) || "MYSQL".equalsIgnoreCase(protocolName.trim());
	}

	@Override
	protected DatabaseServer createServer(String productName, String protocolName) throws SqlException
	{
		return new NativeProtocolServer(productName);
	}
}
