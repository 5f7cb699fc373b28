package DortaVio;

/**
 * Names of the connection properties a server session reads.
 */
final class PropertyKeys
{
	public static final String CHARSET = "charset";
	public static final String CLIENT_CHARSET = "character_set_client";
	public static final String SERVER_CHARSET = "character_set_server";

	private PropertyKeys()
	{
	}
}
