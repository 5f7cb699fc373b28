/*
 * Gives the driver its ResultSet type. The package-private constructor hands a DataReader and its
 * connection to ResultSetBase.
 */
package cdata.jdbc.cosmosdb;

import DortaVio.DataReader;
import DortaVio.JdbcConnection2;
import DortaVio.ResultSetBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CosmosDBResultSet extends ResultSetBase implements ResultSet {
  CosmosDBResultSet(DataReader dataReader, JdbcConnection2 conn) throws SQLException {
    super(dataReader, conn);
  }

  // All methods are implemented in ResultSetBase.
}
