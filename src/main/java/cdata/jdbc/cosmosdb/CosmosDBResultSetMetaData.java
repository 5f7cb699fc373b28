/*
 * Supplies result-set column metadata by passing the connection, the per-column ColumnInfo array
 * and ColumnMetaOptions to ResultSetMetaDataBase. Its package-private constructor keeps creation
 * inside this package.
 */
package cdata.jdbc.cosmosdb;

import DortaVio.ColumnInfo;
import DortaVio.ColumnMetaOptions;
import DortaVio.JdbcConnection2;
import DortaVio.ResultSetMetaDataBase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class CosmosDBResultSetMetaData extends ResultSetMetaDataBase implements ResultSetMetaData {
  CosmosDBResultSetMetaData(JdbcConnection2 conn, ColumnInfo[] columnInfo, ColumnMetaOptions options)
      throws SQLException {
    super(conn, columnInfo, options);
  }

  // All methods are implemented in ResultSetMetaDataBase.
}
