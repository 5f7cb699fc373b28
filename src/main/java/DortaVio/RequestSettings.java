package DortaVio;

/**
 * The settings a session hands to one of its requests: the server the session talks to, the
 * proxy and TLS settings from the session's configuration, the connection string and serial
 * number of the session, and what the request asked for (its output format).
 */
public class RequestSettings
{
	/** The URL of the server of the session. */
	public String serverUrl;
	public String proxyServer;
	public String proxyPort;
	public String proxyUser;
	public String proxyPassword;
	/** How the proxy is reached over TLS (proxy_ssl). */
	public String proxySsl;
	public String proxyAuthScheme;
	/** Whether the proxy is detected automatically (proxy_auto). */
	public String proxyAuto;
	/** The TLS protocols enabled, as an SSLEnabledProtocols bit mask (0: the platform's). */
	public int sslEnabledProtocols;
	/** The configuration (connection string) of the session. */
	public String connectionString;
	public String serialNumber;
	/** The output format the request asked for (<code>@html</code>, <code>@json</code>...), or null. */
	public String outputFormat;
	/** Whether the <code>up_</code> parameters of a request are also set under their names without the prefix. */
	public boolean mapUpParameters;
}
