/*
 * Holds fixed identity data for a JDBC driver and answers metadata queries about it: the URL
 * prefix, jar and package names, a flat table of connection-property definitions, the property
 * keys that hold passwords or secrets, supported features, SQL operators and keyed driver-info
 * values. Every member is static, so callers reach it through the class and no instance state
 * exists. getConnectionProperties builds a new table on each call. getSupportedFeatures and
 * getSqlOperators build their value on the first call and return that same object afterwards.
 * Descriptor lookup, license, machine-key and telemetry values come from SettingsResolver and
 * LicenseManager.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;

public class CosmosDbDriverInfo {
	/**
	 * These identity fields are public and not final, so any class can read them or assign them at
	 * runtime. The build number here also appears inside the hard-coded Version string in
	 * getDriverInfo, so the two must be changed together.
	 */
	public static String buildNumber = "7662";
	public static String driverPackage = "cdata.jdbc.cosmosdb";
	public static String productCode = "EHRFV";
	public static String productName = "Cosmos DB";
	/**
	 * Prefix of the JDBC connection URL, including the trailing colon.
	 */
	public static String urlPrefix = "jdbc:cosmosdb:";
	public static String copyrightHolder = "ExampleVendor Corp.";
	public static String vendorWebsite = "www.examplevendor.example";
	public static String copyrightNotice = "All rights reserved.";
	public static String jarFileName = "cdata.jdbc.cosmosdb.jar";
	
	/**
	 * Keys of properties whose values are passwords. Three of them (FirewallPassword,
	 * ProxyPassword, SSLClientCertPassword) match rows marked PASSWORD in getConnectionProperties.
	 * Others, such as Password and PWD, have no row in that table, so this array and the table are
	 * kept separately and must be edited separately.
	 */
	private static String[] passwordProperties = new String[]{"FirewallPassword", "OdaPassword", "Password", "ProxyPassword", "PWD", "SSLClientCertPassword"};
	/**
	 * Keys of properties holding secret values. AccountKey and SSLClientCert match the rows marked
	 * SENSITIVE in the property table, while the other two names have no row there.
	 */
	private static String[] secretProperties = new String[]{"AccountKey", "OAuthEncryptKey", "OEMKey", "SSLClientCert"};
	/**
	 * Empty arrays, not null, so the getters below hand callers a zero-length array they can loop
	 * over without a null check.
	 */
	private static String[] deprecatedProperties = new String[]{};
	private static String[] reservedProperties = new String[]{};
	
	/**
	 * Both start as null and are filled lazily by their getters; null means "not built yet".
	 */
	private static String[] sqlOperators = null;
	private static String supportedFeatures = null;
	
	/**
	 * Builds the metadata table from scratch on every call and wraps it in a
	 * ConnectionPropertyList; nothing is cached, so each caller gets its own list.
	 */
	public static ConnectionPropertyList getConnectionProperties() {
		// Flat list of property metadata, 14 entries per property.
		List<String> properties = new ArrayList<String>();{
			// Fields of each row, in order: display name, description, type, comma-separated
			// allowed values or empty, default, category, a true/false flag, an empty field,
			// "false", a PASSWORD or SENSITIVE marker or empty, the property key without spaces, a
			// small number or empty, another small number or empty, and a condition naming another
			// key. Rows are grouped by the category field, with categories in alphabetical order.
			// Dropping or adding one string shifts every later row, because the list has no row
			// boundaries.
			properties.add("Account Endpoint"); properties.add("The value should be the Cosmos DB account URL from the Keys blade of the Cosmos DB account."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Authentication"); properties.add("true"); properties.add(""); properties.add("false"); properties.add(""); properties.add("AccountEndpoint"); properties.add("5"); properties.add("1"); properties.add("");
			properties.add("Account Key"); properties.add("A master key token or a resource token for connecting to the Cosmos DB REST API."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Authentication"); properties.add("true"); properties.add(""); properties.add("false"); properties.add("SENSITIVE"); properties.add("AccountKey"); properties.add("6"); properties.add("1"); properties.add("");
			// A row with a fixed value set: the allowed-values field "master,resource" lists the
			// choices and the default "master" is one of them. Rows with an empty allowed-values
			// field take free text of their declared type.
			properties.add("Token Type"); properties.add("Denotes the type of token: master or resource."); properties.add("String"); properties.add("master,resource"); properties.add("master"); properties.add("Authentication"); properties.add("true"); properties.add(""); properties.add("false"); properties.add(""); properties.add("TokenType"); properties.add("7"); properties.add("1"); properties.add("");
			properties.add("Auto Cache"); properties.add("Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider ."); properties.add("Boolean"); properties.add(""); properties.add("false"); properties.add("Caching"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("AutoCache"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Cache Connection"); properties.add("The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Caching"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("CacheConnection"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Cache Driver"); properties.add("The database driver to be used to cache data."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Caching"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("CacheDriver"); properties.add(""); properties.add(""); properties.add("");
			// In Java source "\\" is a single backslash, so this default reads %APPDATA%, then a
			// backslash and the vendor directory, then CosmosDB Data Provider. The %APPDATA% token
			// is kept literally in the string and is not expanded here.
			properties.add("Cache Location"); properties.add("Specifies the path to the cache when caching to a file."); properties.add("String"); properties.add(""); properties.add("%APPDATA%\\ExampleVendor\\CosmosDB Data Provider"); properties.add("Caching"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("CacheLocation"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Cache Metadata"); properties.add("This property determines whether or not to cache the table metadata to a file store."); properties.add("Boolean"); properties.add(""); properties.add("false"); properties.add("Caching"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("CacheMetadata"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Cache Tolerance"); properties.add("The tolerance for stale data in the cache specified in seconds when using AutoCache ."); properties.add("Integer"); properties.add(""); properties.add("600"); properties.add("Caching"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("CacheTolerance"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Offline"); properties.add("Use offline mode to get the data from the cache instead of the live source."); properties.add("Boolean"); properties.add(""); properties.add("false"); properties.add("Caching"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("Offline"); properties.add(""); properties.add(""); properties.add("");
			// The last field ties a row to another key. Here the firewall user, password and port
			// rows require FirewallServer=NotEmpty, and the FirewallServer row requires
			// FirewallType to be TUNNEL, SOCKS4 or SOCKS5. So with FirewallType at its default
			// NONE, the server row's condition is not met, and the rows that depend on the server
			// are not met either.
			properties.add("Firewall Password"); properties.add("A password used to authenticate to a proxy-based firewall."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Firewall"); properties.add("false"); properties.add(""); properties.add("false"); properties.add("PASSWORD"); properties.add("FirewallPassword"); properties.add("4"); properties.add(""); properties.add("FirewallServer=NotEmpty");
			properties.add("Firewall Port"); properties.add("The TCP port for a proxy-based firewall."); properties.add("Integer"); properties.add(""); properties.add("0"); properties.add("Firewall"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("FirewallPort"); properties.add("5"); properties.add(""); properties.add("FirewallServer=NotEmpty");
			// The numeric field at position 12 runs 1 to 5 across the firewall rows in the order
			// Type, Server, User, Password, Port. The rows themselves are listed alphabetically,
			// so that field and the list order differ.
			properties.add("Firewall Server"); properties.add("The name or IP address of a proxy-based firewall."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Firewall"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("FirewallServer"); properties.add("2"); properties.add(""); properties.add("FirewallType=TUNNEL,SOCKS4,SOCKS5");
			// Firewall Type has no condition of its own and is numbered 1, which makes it the root
			// of the firewall chain described above.
			properties.add("Firewall Type"); properties.add("The protocol used by a proxy-based firewall."); properties.add("String"); properties.add("NONE,TUNNEL,SOCKS4,SOCKS5"); properties.add("NONE"); properties.add("Firewall"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("FirewallType"); properties.add("1"); properties.add(""); properties.add("");
			properties.add("Firewall User"); properties.add("The user name to use to authenticate with a proxy-based firewall."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Firewall"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("FirewallUser"); properties.add("3"); properties.add(""); properties.add("FirewallServer=NotEmpty");
			properties.add("Logfile"); properties.add("A filepath which designates the name and location of the log file."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Logging"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("Logfile"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Log Modules"); properties.add("Core modules to be included in the log file."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Logging"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("LogModules"); properties.add(""); properties.add(""); properties.add("");
			// Both size limits for the log apply only under Logfile=NotEmpty. The count default of
			// -1 and the size default "100MB" are stored as text like every other field, even
			// though the count row is typed Integer.
			properties.add("Max Log File Count"); properties.add("A string specifying the maximum file count of log files. When the limit is hit, a new log is created in the same folder with the date and time appended to the end and the oldest log file will be deleted."); properties.add("Integer"); properties.add(""); properties.add("-1"); properties.add("Logging"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("MaxLogFileCount"); properties.add(""); properties.add(""); properties.add("Logfile=NotEmpty");
			properties.add("Max Log File Size"); properties.add("A string specifying the maximum size in bytes for a log file (for example, 10 MB). When the limit is hit, a new log is created in the same folder with the date and time appended to the end."); properties.add("String"); properties.add(""); properties.add("100MB"); properties.add("Logging"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("MaxLogFileSize"); properties.add(""); properties.add(""); properties.add("Logfile=NotEmpty");
			properties.add("Verbosity"); properties.add("The verbosity level that determines the amount of detail included in the log file."); properties.add("String"); properties.add(""); properties.add("1"); properties.add("Logging"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("Verbosity"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Batch Size"); properties.add("The maximum size of each batch operation to submit."); properties.add("Integer"); properties.add(""); properties.add("0"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("BatchSize"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Calculate Aggregates"); properties.add("Specifies whether will return the calculated value of the aggregates or grouped by partiton range."); properties.add("Boolean"); properties.add(""); properties.add("true"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("CalculateAggregates"); properties.add(""); properties.add(""); properties.add("");
			// Connection Life Time and the four Pool rows below all carry the condition
			// UseConnectionPooling=true. The UseConnectionPooling row near the end of this block
			// defaults to "False", so with default settings none of them is in effect.
			properties.add("Connection Life Time"); properties.add("The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed."); properties.add("Integer"); properties.add(""); properties.add("0"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("ConnectionLifeTime"); properties.add(""); properties.add(""); properties.add("UseConnectionPooling=true");
			properties.add("Connect On Open"); properties.add("This property species whether to connect to the Cosmos DB when the connection is opened."); properties.add("Boolean"); properties.add(""); properties.add("false"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("ConnectOnOpen"); properties.add(""); properties.add(""); properties.add("");
			// One of four rows whose flag field is "true", alongside the three Authentication
			// rows. It has a fixed value set with the default SESSION and carries position numbers
			// 8 and 1, continuing after Token Type's 7 and 1.
			properties.add("Consistency Level"); properties.add("Denotes the type of token: master or resource."); properties.add("String"); properties.add("STRONG,BOUNDED,SESSION,CONSISTENTPREFIX,EVENTUAL"); properties.add("SESSION"); properties.add("Miscellaneous"); properties.add("true"); properties.add(""); properties.add("false"); properties.add(""); properties.add("ConsistencyLevel"); properties.add("8"); properties.add("1"); properties.add("");
			properties.add("Flatten Arrays"); properties.add("By default, nested arrays are returned as strings of JSON. The FlattenArrays property can be used to flatten the elements of nested arrays into columns of their own. Set FlattenArrays to the number of elements you want to return from nested arrays."); properties.add("String"); properties.add(""); properties.add("0"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("FlattenArrays"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Flatten Objects"); properties.add("Set FlattenObjects to true to flatten object properties into columns of their own. Otherwise, objects nested in arrays are returned as strings of JSON."); properties.add("Boolean"); properties.add(""); properties.add("true"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("FlattenObjects"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Generate Schema Files"); properties.add("Indicates the user preference as to when schemas should be generated and saved."); properties.add("String"); properties.add("Never,OnUse,OnStart,OnCreate"); properties.add("Never"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("GenerateSchemaFiles"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Max Rows"); properties.add("Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time."); properties.add("Integer"); properties.add(""); properties.add("-1"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("MaxRows"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Multi Thread Count"); properties.add("Aggregate queries in partitioned collections will require parallel requests for different partition ranges. Set this to the number of parallel request to be issued in the same time."); properties.add("String"); properties.add(""); properties.add("5"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("MultiThreadCount"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Other"); properties.add("These hidden properties are used only in specific use cases."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("Other"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Pool Idle Timeout"); properties.add("The allowed idle time for a connection before it is closed."); properties.add("Integer"); properties.add(""); properties.add("60"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("PoolIdleTimeout"); properties.add(""); properties.add(""); properties.add("UseConnectionPooling=true");
			properties.add("Pool Max Size"); properties.add("The maximum connections in the pool."); properties.add("Integer"); properties.add(""); properties.add("100"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("PoolMaxSize"); properties.add(""); properties.add(""); properties.add("UseConnectionPooling=true");
			properties.add("Pool Min Size"); properties.add("The minimum number of connections in the pool."); properties.add("Integer"); properties.add(""); properties.add("1"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("PoolMinSize"); properties.add(""); properties.add(""); properties.add("UseConnectionPooling=true");
			properties.add("Pool Wait Time"); properties.add("The max seconds to wait for an available connection."); properties.add("Integer"); properties.add(""); properties.add("60"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("PoolWaitTime"); properties.add(""); properties.add(""); properties.add("UseConnectionPooling=true");
			properties.add("Pseudo Columns"); properties.add("This property indicates whether or not to include pseudo columns as columns to the table."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("PseudoColumns"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Readonly"); properties.add("You can use this property to enforce read-only access to Cosmos DB from the provider."); properties.add("Boolean"); properties.add(""); properties.add("false"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("Readonly"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Row Scan Depth"); properties.add("The maximum number of rows to scan to look for the columns available in a table."); properties.add("Integer"); properties.add(""); properties.add("100"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("RowScanDepth"); properties.add(""); properties.add(""); properties.add("");
			properties.add("RTK"); properties.add("The runtime key used for licensing."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("RTK"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Separator Character"); properties.add("The character or characters used to denote hierarchy."); properties.add("String"); properties.add(""); properties.add("."); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("SeparatorCharacter"); properties.add(""); properties.add(""); properties.add("");
			properties.add("SSL Server Cert"); properties.add("The certificate to be accepted from the server when connecting using TLS/SSL."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("SSLServerCert"); properties.add(""); properties.add(""); properties.add("");
			// Boolean defaults appear as both "True" and "true" in this table, so anything reading
			// them must not depend on letter case.
			properties.add("Support Enhanced SQL"); properties.add("This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing."); properties.add("Boolean"); properties.add(""); properties.add("True"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("SupportEnhancedSQL"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Timeout"); properties.add("The value in seconds until the timeout error is thrown, canceling the operation."); properties.add("Integer"); properties.add(""); properties.add("60"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("Timeout"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Type Detection Scheme"); properties.add("Comma-separated options for how the provider will scan the data to determine the fields and datatypes in each document collection."); properties.add("String"); properties.add(""); properties.add("RowScan,Recent"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("TypeDetectionScheme"); properties.add(""); properties.add(""); properties.add("");
			// Last row of the first block. The braces around each block are ordinary statement
			// blocks: they open no scope that is used, and the list simply continues into the next
			// block in order.
			properties.add("Use Connection Pooling"); properties.add("This property enables connection pooling."); properties.add("Boolean"); properties.add(""); properties.add("False"); properties.add("Miscellaneous"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("UseConnectionPooling"); properties.add(""); properties.add(""); properties.add("");
		}
		{
			// Proxy rows form a chain of conditions. ProxyAuthScheme and ProxyServer require
			// ProxyAutoDetect=false. Exceptions, Port and SSL Type require ProxyServer=NotEmpty.
			// User and Password require an auth scheme other than NONE.
			properties.add("Proxy Auth Scheme"); properties.add("The authentication type to use to authenticate to the ProxyServer proxy."); properties.add("String"); properties.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY"); properties.add("BASIC"); properties.add("Proxy"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("ProxyAuthScheme"); properties.add("3"); properties.add(""); properties.add("ProxyAutoDetect=false");
			// Root of the proxy chain. It has no condition and is numbered 1, and its default
			// "False" satisfies the ProxyAutoDetect=false conditions of the rows that depend on
			// it.
			properties.add("Proxy Auto Detect"); properties.add("This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings."); properties.add("Boolean"); properties.add(""); properties.add("False"); properties.add("Proxy"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("ProxyAutoDetect"); properties.add("1"); properties.add(""); properties.add("");
			properties.add("Proxy Exceptions"); properties.add("A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer ."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Proxy"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("ProxyExceptions"); properties.add(""); properties.add(""); properties.add("ProxyServer=NotEmpty");
			// Carries the PASSWORD marker, and its key ProxyPassword also appears in
			// passwordProperties. Both places must list it for it to be treated as a password by
			// code reading either one.
			properties.add("Proxy Password"); properties.add("A password to be used to authenticate to the ProxyServer proxy."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Proxy"); properties.add("false"); properties.add(""); properties.add("false"); properties.add("PASSWORD"); properties.add("ProxyPassword"); properties.add("5"); properties.add(""); properties.add("ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY");
			properties.add("Proxy Port"); properties.add("The TCP port the ProxyServer proxy is running on."); properties.add("Integer"); properties.add(""); properties.add("80"); properties.add("Proxy"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("ProxyPort"); properties.add("6"); properties.add(""); properties.add("ProxyServer=NotEmpty");
			properties.add("Proxy Server"); properties.add("The hostname or IP address of a proxy to route HTTP traffic through."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Proxy"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("ProxyServer"); properties.add("2"); properties.add(""); properties.add("ProxyAutoDetect=false");
			properties.add("Proxy SSL Type"); properties.add("The SSL type to use when connecting to the ProxyServer proxy."); properties.add("String"); properties.add("AUTO,ALWAYS,NEVER,TUNNEL"); properties.add("AUTO"); properties.add("Proxy"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("ProxySSLType"); properties.add("7"); properties.add(""); properties.add("ProxyServer=NotEmpty");
			properties.add("Proxy User"); properties.add("A user name to be used to authenticate to the ProxyServer proxy."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Proxy"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("ProxyUser"); properties.add("4"); properties.add(""); properties.add("ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY");
			// The default here is Cache Location's default plus "\Schema". It matches
			// getDefaultSchemaLocation character for character, so changing one without the other
			// makes the DefaultLocation info key disagree with this row.
			properties.add("Location"); properties.add("A path to the directory that contains the schema files defining tables, views, and stored procedures."); properties.add("String"); properties.add(""); properties.add("%APPDATA%\\ExampleVendor\\CosmosDB Data Provider\\Schema"); properties.add("Schema"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("Location"); properties.add(""); properties.add(""); properties.add("");
			// The only Schema-category row with position numbers; the value 1 in both numeric
			// fields matches the pattern of the Authentication rows.
			properties.add("Schema"); properties.add("Specify the Cosmos DB database you want to work with."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Schema"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("Schema"); properties.add("1"); properties.add("1"); properties.add("");
			properties.add("Tables"); properties.add("This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Schema"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("Tables"); properties.add(""); properties.add(""); properties.add("");
			properties.add("Views"); properties.add("Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC."); properties.add("String"); properties.add(""); properties.add(""); properties.add("Schema"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("Views"); properties.add(""); properties.add(""); properties.add("");
			// SSL rows share 4 in the second numeric field. The other three SSL rows depend on
			// SSLClientCert=NotEmpty, so setting a password, subject or type has no condition met
			// until a certificate is given.
			properties.add("SSL Client Cert"); properties.add("The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL)."); properties.add("String"); properties.add(""); properties.add(""); properties.add("SSL"); properties.add("false"); properties.add(""); properties.add("false"); properties.add("SENSITIVE"); properties.add("SSLClientCert"); properties.add("1"); properties.add("4"); properties.add("");
			properties.add("SSL Client Cert Password"); properties.add("The password for the TLS/SSL client certificate."); properties.add("String"); properties.add(""); properties.add(""); properties.add("SSL"); properties.add("false"); properties.add(""); properties.add("false"); properties.add("PASSWORD"); properties.add("SSLClientCertPassword"); properties.add("3"); properties.add("4"); properties.add("SSLClientCert=NotEmpty");
			properties.add("SSL Client Cert Subject"); properties.add("The subject of the TLS/SSL client certificate."); properties.add("String"); properties.add(""); properties.add("*"); properties.add("SSL"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("SSLClientCertSubject"); properties.add("4"); properties.add("4"); properties.add("SSLClientCert=NotEmpty");
			// Longest allowed-values list in the table; the default USER is its first entry.
			properties.add("SSL Client Cert Type"); properties.add("The type of key store containing the TLS/SSL client certificate."); properties.add("String"); properties.add("USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB"); properties.add("USER"); properties.add("SSL"); properties.add("false"); properties.add(""); properties.add("false"); properties.add(""); properties.add("SSLClientCertType"); properties.add("2"); properties.add("4"); properties.add("SSLClientCert=NotEmpty");
		}
		// The 61 rows become one flat array of 61 × 14 = 854 strings. The array is sized from the
		// list, so its length equals the number of entries added above.
		return new ConnectionPropertyList(properties.toArray(new String[properties.size()]));
	}
	
	/**
	 * Looking up a single descriptor is handed to SettingsResolver. This class keeps no descriptor
	 * map of its own and does not use the table above for this lookup.
	 */
	public static PropertyDescriptor getPropertyDescriptor(String key) {
		return SettingsResolver.resolveDescriptor(key);
	}
	
	/**
	 * Returns the shared static array itself. A caller that writes into it changes what every
	 * later caller sees, and the same holds for the other three name getters below.
	 */
	public static String[] getPasswordProperties() {
		return passwordProperties;
	}
	
	public static String[] getSecretProperties() {
		return secretProperties;
	}
	
	public static String[] getDeprecatedProperties() {
		return deprecatedProperties;
	}
	
	public static String[] getReservedProperties() {
		return reservedProperties;
	}

	/**
	 * Lazily fills the cache on first use and returns the same String on every later call.
	 */
	public static String getSupportedFeatures() {
		if (supportedFeatures == null) {
			// Comma-separated feature names with a trailing comma. String.split(",") would drop
			// the empty last piece, giving 11 names, but a caller testing for a name followed by a
			// comma relies on that final comma being present.
			supportedFeatures = "limit,select,insert,update,delete,count,min,max,sum,groupby,multipleschemas,";
		}
		return supportedFeatures;
	}

	/**
	 * Builds the operator array once and returns that same array afterwards; callers share it as
	 * with the name getters.
	 */
	public static String[] getSqlOperators() {
		if (sqlOperators == null) {
			List<String> ops = new ArrayList<String>();
			ops.add("=");
			ops.add(">");
			ops.add("<");
			ops.add(">=");
			ops.add("<=");
			ops.add("<>");
			ops.add("!=");
			ops.add("IN");
			ops.add("AND");
			ops.add("OR");
			// The result holds 10 operators in the order they were added, with both "<>" and "!="
			// present as separate entries for inequality.
			sqlOperators = ops.toArray(new String[0]);
		}
		return sqlOperators;
	}
	
	/**
	 * Maps a key to one info string through a chain of case-insensitive comparisons; the first
	 * match wins. For example, "version" and "VERSION" both return the Version string. A null key
	 * matches nothing, since equalsIgnoreCase(null) is false, and falls through to null, as does
	 * any unknown key.
	 */
	public static String getDriverInfo(String key) {
		if ("Product".equalsIgnoreCase(key)) return "ExampleVendor JDBC Driver for Cosmos DB 2020";
		if ("Edition".equalsIgnoreCase(key)) return "JDBC";
		// The third part of this version string is the same 7662 held in buildNumber; it is
		// written out here rather than built from that field.
		if ("Version".equalsIgnoreCase(key)) return "20.0.7662.0";
		if ("Datasource".equalsIgnoreCase(key)) return productName;
		// NodeId and License are not stored here and are computed by LicenseManager on each call.
		if ("NodeId".equalsIgnoreCase(key)) return LicenseManager.LIC_GETNODEID();
		if ("HelpURL".equalsIgnoreCase(key)) return "https://cdn.examplevendor.example/help/EHF/jdbc/default.htm";
		if ("SKU".equalsIgnoreCase(key)) return "EHF";
		if ("License".equalsIgnoreCase(key)) return LicenseManager.getLicenseDesc();
		// Path of the jar or class directory this class was loaded from. URL.getPath does not
		// decode percent escapes, so a space in the path comes back as %20.
		if ("Location".equalsIgnoreCase(key)) return CosmosDbDriverInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		// Reports the running JVM's java.version system property, not a value fixed at build time.
		if ("Environment".equalsIgnoreCase(key)) return System.getProperty("java.version");
		if ("DataSyncVersion".equalsIgnoreCase(key)) return "Standard";
		if ("DataSyncCategory".equalsIgnoreCase(key)) return "Source";
		if ("AppCfg".equalsIgnoreCase(key)) return "";
		// Returns the same literal as the Location row's default, through
		// getDefaultSchemaLocation.
		if ("DefaultLocation".equalsIgnoreCase(key)) return getDefaultSchemaLocation();
		if ("EnterpriseHubVersion".equalsIgnoreCase(key)) return "Standard";
		if ("RealDB".equalsIgnoreCase(key)) return "false";
		if ("MarketingCategory".equalsIgnoreCase(key)) return "database";
		if ("SNO".equalsIgnoreCase(key)) {
			try {
				// The casts give each null a static type, which selects the method signature
				// taking two boolean arrays and an int array.
				return LicenseManager.resolveMachineKey((boolean[])null, (boolean[])null, (int[])null);
			}
			catch(Exception e){
				return null;
			}
		}
		return null;
	}
	
	public static String getReservedString(int reservedValue) {
		return null;
	}
	
	/**
	 * Delegates to LicenseManager, so whether the same client object is returned on each call
	 * depends on that method.
	 */
	public static TelemetryClient getTelemetryClient() {
		return LicenseManager.getTelemetryInstance();
	}
	
	/**
	 * Kept equal to the Location row's default, so the DefaultLocation info key and the property
	 * table report the same directory.
	 */
	private static String getDefaultSchemaLocation() {
		return "%APPDATA%\\ExampleVendor\\CosmosDB Data Provider\\Schema";
	}
}
