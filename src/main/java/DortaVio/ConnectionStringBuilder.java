/*
 * Merges a caller's connection settings over a fixed table of defaults and writes the result back
 * out as one semicolon-separated key=value string. Both tables are keyed in lower case, so a user
 * key overrides a default whatever its capitalisation, and every key in the output is lower case.
 * Entries whose merged value is empty are left out, which drops each empty default the caller did
 * not fill. The output order follows Hashtable enumeration, not insertion order, so callers should
 * not depend on where any pair appears.
 */
package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Helper class to add defaults and formatting to connection strings
 * 
 */
public class ConnectionStringBuilder {

    /**
     * Build a connection string from the passed in connection string with defaults added for values
     * not specified in the passed-in connection string.
     *
     * @param connectionString the connection string to form
     * @return a new connection string with defaults filled in
     * @throws Exception the exception
     */
    public static String buildConnectionString(String connectionString) throws Exception {
        // Collects the output; its length tells the writing loop below whether a separator is
        // needed before the next pair.
        StringBuilder outputStringBuilder = new StringBuilder();
        
        // Raw Hashtable keyed by lower-case names; every value is held as text, including numbers
        // and flags such as "600" or "false".
        Hashtable adapterConfigCatalog = new Hashtable();

        // Default values of the adapter
        adapterConfigCatalog.put("AccountEndpoint".toLowerCase(), "");
        // An empty default means the key has no default value: it reaches the output only if the
        // caller supplies a non-empty value for it.
        adapterConfigCatalog.put("AccountKey".toLowerCase(), "");
        adapterConfigCatalog.put("AutoCache".toLowerCase(), "false");
        adapterConfigCatalog.put("BatchSize".toLowerCase(), "0");
        adapterConfigCatalog.put("CacheConnection".toLowerCase(), "");
        adapterConfigCatalog.put("CacheDriver".toLowerCase(), "");
        // The %APPDATA% placeholder is stored literally; nothing in this method expands it.
        adapterConfigCatalog.put("CacheLocation".toLowerCase(), "%APPDATA%\\ExampleVendor\\CosmosDB Data Provider");
        adapterConfigCatalog.put("CacheMetadata".toLowerCase(), "false");
        adapterConfigCatalog.put("CacheTolerance".toLowerCase(), "600");
        adapterConfigCatalog.put("CalculateAggregates".toLowerCase(), "true");
        adapterConfigCatalog.put("ConnectionLifeTime".toLowerCase(), "0");
        adapterConfigCatalog.put("ConnectOnOpen".toLowerCase(), "false");
        adapterConfigCatalog.put("ConsistencyLevel".toLowerCase(), "SESSION");
        adapterConfigCatalog.put("FirewallPassword".toLowerCase(), "");
        adapterConfigCatalog.put("FirewallPort".toLowerCase(), "0");
        adapterConfigCatalog.put("FirewallServer".toLowerCase(), "");
        adapterConfigCatalog.put("FirewallType".toLowerCase(), "NONE");
        adapterConfigCatalog.put("FirewallUser".toLowerCase(), "");
        adapterConfigCatalog.put("FlattenArrays".toLowerCase(), "0");
        adapterConfigCatalog.put("FlattenObjects".toLowerCase(), "true");
        adapterConfigCatalog.put("GenerateSchemaFiles".toLowerCase(), "Never");
        adapterConfigCatalog.put("Location".toLowerCase(), "%APPDATA%\\ExampleVendor\\CosmosDB Data Provider\\Schema");
        adapterConfigCatalog.put("Logfile".toLowerCase(), "");
        adapterConfigCatalog.put("LogModules".toLowerCase(), "");
        adapterConfigCatalog.put("MaxLogFileCount".toLowerCase(), "-1");
        adapterConfigCatalog.put("MaxLogFileSize".toLowerCase(), "100MB");
        adapterConfigCatalog.put("MaxRows".toLowerCase(), "-1");
        adapterConfigCatalog.put("MultiThreadCount".toLowerCase(), "5");
        adapterConfigCatalog.put("Offline".toLowerCase(), "false");
        adapterConfigCatalog.put("Other".toLowerCase(), "");
        adapterConfigCatalog.put("PoolIdleTimeout".toLowerCase(), "60");
        adapterConfigCatalog.put("PoolMaxSize".toLowerCase(), "100");
        adapterConfigCatalog.put("PoolMinSize".toLowerCase(), "1");
        adapterConfigCatalog.put("PoolWaitTime".toLowerCase(), "60");
        adapterConfigCatalog.put("ProxyAuthScheme".toLowerCase(), "BASIC");
        adapterConfigCatalog.put("ProxyAutoDetect".toLowerCase(), "False");
        adapterConfigCatalog.put("ProxyExceptions".toLowerCase(), "");
        adapterConfigCatalog.put("ProxyPassword".toLowerCase(), "");
        adapterConfigCatalog.put("ProxyPort".toLowerCase(), "80");
        adapterConfigCatalog.put("ProxyServer".toLowerCase(), "");
        adapterConfigCatalog.put("ProxySSLType".toLowerCase(), "AUTO");
        adapterConfigCatalog.put("ProxyUser".toLowerCase(), "");
        adapterConfigCatalog.put("PseudoColumns".toLowerCase(), "");
        adapterConfigCatalog.put("Readonly".toLowerCase(), "false");
        adapterConfigCatalog.put("RowScanDepth".toLowerCase(), "100");
        adapterConfigCatalog.put("RTK".toLowerCase(), "");
        adapterConfigCatalog.put("Schema".toLowerCase(), "");
        adapterConfigCatalog.put("SeparatorCharacter".toLowerCase(), ".");
        adapterConfigCatalog.put("SSLClientCert".toLowerCase(), "");
        adapterConfigCatalog.put("SSLClientCertPassword".toLowerCase(), "");
        adapterConfigCatalog.put("SSLClientCertSubject".toLowerCase(), "*");
        adapterConfigCatalog.put("SSLClientCertType".toLowerCase(), "USER");
        adapterConfigCatalog.put("SSLServerCert".toLowerCase(), "");
        adapterConfigCatalog.put("SupportEnhancedSQL".toLowerCase(), "True");
        adapterConfigCatalog.put("Tables".toLowerCase(), "");
        adapterConfigCatalog.put("Timeout".toLowerCase(), "60");
        adapterConfigCatalog.put("TokenType".toLowerCase(), "master");
        adapterConfigCatalog.put("TypeDetectionScheme".toLowerCase(), "RowScan,Recent");
        adapterConfigCatalog.put("UseConnectionPooling".toLowerCase(), "False");
        adapterConfigCatalog.put("Verbosity".toLowerCase(), "1");
        adapterConfigCatalog.put("Views".toLowerCase(), "");

        // Add the values specified by the user connection string
        Hashtable userConfigCatalog = ColumnCatalog.parse(connectionString);
        // Each user key is lower-cased before insertion, so it replaces the default stored under
        // the same name; for example a parsed entry "Timeout" with "30" overwrites "timeout" with
        // "60". Keys not in the default list are added as new entries.
        for (Enumeration keyEnum = userConfigCatalog.keys(); keyEnum.hasMoreElements();) {
            String key = (String) keyEnum.nextElement();
            String value = (String) userConfigCatalog.get(key);
            // Two user keys that differ only in case land on one entry, and whichever the
            // enumeration yields last wins. A user value of empty text replaces the default and so
            // removes that key from the output.
            adapterConfigCatalog.put(key.toLowerCase(), value);
        }

        // Convert the combined ConfigCatalog into a string
        for (Enumeration keyEnum = adapterConfigCatalog.keys(); keyEnum.hasMoreElements();) {
            String key = (String) keyEnum.nextElement();
            String value = (String) adapterConfigCatalog.get(key);
            // Don't include connection string parts that have empty values
            if (null == value || 0 == value.length()) {
                continue;
            }
            // The separator goes before every pair except the first one written, so the result has
            // no leading or trailing ';'; if every value is empty the result is an empty string.
            if (outputStringBuilder.length() > 0) {
                outputStringBuilder.append(";");
            }
            // Keys and values are appended as they are, with no quoting or escaping, so a value
            // that itself contains ';' or '=' is written unchanged.
            outputStringBuilder.append(key).append("=").append(value);
        }
        return outputStringBuilder.toString();
    }

}
