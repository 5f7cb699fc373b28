package DortaVio;

/**
 * Names of configuration settings.
 */
public class ConfigKeys
{	 
        
    /**
     * The port to listen on.
     */
    public static final String listeningPort      = "ListeningPort";
 
    /**
     * The certificate to use for SSL connections.
     */
    public static final String sslCert = "SSLCert";
 
    /**
     * A flag indicating whether clients connecting over SSL are authenticated.
     */
    public static final String sslAuthenticateClients = "SSLAuthenticateClients";
 
    /**
     * A flag indicating whether TCP KeepAlive should be enabled.
     */
    public static final String keepAlive = "KeepAlive";
 
    /**
     * The keepalive time.
     */
    public static final String keepAliveTime = "KeepAliveTime";
 
    /**
     * The interval between keepalive packets.
     */
    public static final String keepAliveInterval = "KeepAliveInterval";
 
    /**
     * The session timeout.
     */
    public static final String sessionTimeout = "SessionTimeout";
 
    /**
     * The idle TCP timeout.
     */
    public static final String idleTcpTimeout = "IdleTcpTimeout";
 
    /**
     * Maximum number of connections.
     */
    public static final String maxConnections = "MaxConnections";

    /**
     * Maximum number of sessions.
     */
    public static final String maxSessions = "max_sessions";
 
    /**
     * Maximum number of users.
     */
    public static final String maxUsers = "max_users";
 
    /**
     * Maximum number of databases.
     */
    public static final String maxDatabases = "max_databases";
 
    /**
     * A flag indicating whether SSL is required.
     */
    public static final String requireSsl = "require_ssl";
 
    /**
     * A flag indicating whether SSL is enabled.
     */
    public static final String enableSsl = "enable_ssl";
 
    /**
     * List of addresses to allow access from.
     */
    public static final String allowedIpAddresses = "allowed_ipaddresses";
 
    /**
     * A flag indicating whether IP blocking should be enabled.
     */
    public static final String dynamicIpBlocking = "DynamicIPBlocking";
 
    /**
     * Size of the output buffer.
     */
    public static final String outBufferSize = "OutBufferSize";
 
    /**
     * The SSL cipher suites.
     */
    public static final String sslCipherSuites = "SslCipherSuites";
         
    /**
     * The SSL protocols.
     */
    public static final String sslProtocols = "SslProtocols";   
}
