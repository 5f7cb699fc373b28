package DortaVio;

/**
 * Names of the session variables the server reads.
 */
final class SessionKeys
{
	/** The charset results are sent in. */
	public static final String CHARSET = "character_set_results";
	/** The charset of the server, used when the results have none. */
	public static final String ALTERNATE_CHARSET = "character_set_server";
	public static final String CLIENT_CHARSET = "character_set_client";
	public static final String COLLATION = "collation_connection";

	private SessionKeys()
	{
	}
}
