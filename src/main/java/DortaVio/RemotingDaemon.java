/*
 * Session that serves a remoting protocol through RemotingProtocolServer. prepare checks the
 * runtime key first. A positive wild[0] enables the session outright; otherwise, a non-empty
 * machine key has its license type applied.
 */
package DortaVio;

public class RemotingDaemon extends AbstractSession
{
	@Override
	public void prepare() throws Exception
	{
		int[] wild = new int[1];
		LicenseManager.checkRuntimeKey(15, this.getClass(), rtkSetting, wild);
		String key = LicenseManager.GetMachineKey();
		String licType = LicenseManager.LIC_TYPE_OF_LICENSE(key);
		if (wild[0] > 0) {
			enabled = true;
		}
		else if ((key != null) && (key.length() > 0)){
			applySetting(licType, "Examplesoft JDBC Driver For Cosmos DB 2020");
		}
	}

	@Override
	protected String getSubsystemName()
	{
		return protocolName + " Remoting JDBC";
	}

	@Override
	public String getDriverName()
	{
		return "Examplesoft JDBC remoting daemon";
	}

	@Override
	protected ProtocolServer createProtocolHandler()
	{
		return new RemotingProtocolServer();
	}
}
