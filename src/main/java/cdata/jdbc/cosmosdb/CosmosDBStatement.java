package cdata.jdbc.cosmosdb;

import DortaVio.BaseStatement;
import DortaVio.JdbcConnection2;

import java.sql.SQLException;
import java.sql.Statement;

public class CosmosDBStatement extends BaseStatement implements Statement {
  public CosmosDBStatement(JdbcConnection2 conn, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    super(conn, resultSetType, resultSetConcurrency, resultSetHoldability, Statement.NO_GENERATED_KEYS);
  }

  // All methods are implemented in BaseStatement.
}
