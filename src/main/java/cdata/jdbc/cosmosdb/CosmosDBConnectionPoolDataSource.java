/*
 * Adds pooled-connection support to the data source. Each request opens a fresh physical
 * connection through the inherited getConnection and wraps it in a CosmosDBPooledConnection, which
 * the caller then owns and must close.
 */
package cdata.jdbc.cosmosdb;

import DortaVio.ExceptionMapper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

public class CosmosDBConnectionPoolDataSource extends CosmosDBDataSource implements ConnectionPoolDataSource {
  public CosmosDBConnectionPoolDataSource() {
    super();
  }

  public CosmosDBConnectionPoolDataSource(String url) {
    super(url);
  }

  @Override
  public synchronized PooledConnection getPooledConnection() throws SQLException {
    // Null for both credentials means no user or password property is set, so only what the URL
    // carries is used.
    return getPooledConnection(null, null);
  }

  @Override
  public synchronized PooledConnection getPooledConnection(String user, String password) throws SQLException {
    Connection conn = getConnection(user, password);
    // Under the JDBC Driver.connect contract, a driver returns null when it does not accept the
    // URL. A pooled wrapper around null would be unusable, so the call fails here instead.
    if (conn == null) {
      throw ExceptionMapper.fromMessage("Invalid physical connection.");
    }
    return new CosmosDBPooledConnection(conn);
  }
}
