/*
 * Result set built on ForwardResultSet rather than ResultSetBase. Like CosmosDBResultSet, it takes
 * a DataReader and a connection through a package-private constructor.
 */
package cdata.jdbc.cosmosdb;

import DortaVio.DataReader;
import DortaVio.ForwardResultSet;
import DortaVio.JdbcConnection2;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CosmosDBSPResultSet extends ForwardResultSet implements ResultSet {
  CosmosDBSPResultSet(DataReader dataReader, JdbcConnection2 conn) throws SQLException {
    super(dataReader, conn);
  }

  // All methods are implemented in ForwardResultSet.
}
