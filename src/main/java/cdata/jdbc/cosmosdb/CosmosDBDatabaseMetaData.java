/*
 * Reports a fixed product name, product version and driver version numbers through
 * DatabaseMetaData. Every other metadata query is inherited from DatabaseMetaDataBase.
 */
package cdata.jdbc.cosmosdb;

import DortaVio.DatabaseMetaDataBase;
import DortaVio.JdbcConnection2;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class CosmosDBDatabaseMetaData extends DatabaseMetaDataBase implements DatabaseMetaData {
  public CosmosDBDatabaseMetaData(JdbcConnection2 conn) {
    super(conn);
  }

  public String getDatabaseProductName() throws SQLException {
    return "Acme JDBC Driver for Cosmos DB 2020";
  }

  public String getDatabaseProductVersion() throws SQLException {
    return "20.0.7662";
  }

  /**
   * Keep the major and minor numbers consistent with getDriverVersion, which writes them as
   * "major.minor" (20 and 0 give "20.0").
   */
  public int getDriverMajorVersion() {
    return 20;
  }

  public int getDriverMinorVersion() {
    return 0;
  }

  public String getDriverVersion() throws SQLException {
    return "20.0";
  }
}
