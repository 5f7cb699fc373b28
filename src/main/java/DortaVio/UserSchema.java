package DortaVio;

/**
 * A user account as a logged-in session sees it: with the host the client connects from.
 */
class UserSchema extends DatabaseSchema
{
	private String clientName = "";

	public UserSchema(String name, String passwordHash)
	{
		super(name, passwordHash);
	}

	public void setClientName(String clientName)
	{
		this.clientName = clientName == null ? "" : clientName;
	}

	public String getClientName()
	{
		return clientName;
	}

	/**
	 * The host the client connects from.
	 */
	public String getHost()
	{
		return clientName;
	}
}
