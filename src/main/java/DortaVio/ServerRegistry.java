package DortaVio;

/**
 * What the connections of a protocol server ask of it: the users and databases, the IP addresses
 * blocked after failed logins, and the list of logged-in sessions.
 */
interface ServerRegistry
{
	DatabaseCatalog getCatalog();

	/** Whether the user may log in. */
	boolean isUserEnabled(String userName);

	boolean isIpBlocked(String ipAddress);

	/** Counts a failed login from the address. */
	void logBlockedIp(String ipAddress);

	void addConnection(String connectionKey, ConnectionContext session);

	void removeConnection(String connectionKey);

	/** Whether the server offers TLS (a certificate is loaded). */
	boolean isTlsEnabled();

	/** Switches a connection to TLS, as the client asked in its SSL request. */
	void startTls(String connectionId) throws Exception;
}
