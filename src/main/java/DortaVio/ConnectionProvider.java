package DortaVio;

import java.util.Hashtable;

/**
 * Gives engine connections for a connection string, from a pool when the properties ask for pooling.
 */
public interface ConnectionProvider {

	DbConnection getConnection(String connName, String url) throws Exception;

	DbConnection getConnectionWithProps(String connName, String url, Hashtable props) throws Exception;

	void releaseConnection(DbConnection connection) throws Exception;

	void closeAllPools() throws Exception;

	void closePool(String poolKey) throws Exception;
}
