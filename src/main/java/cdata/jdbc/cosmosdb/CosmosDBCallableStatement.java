/*
 * Gives the driver its CallableStatement type by passing the SQL text, the owning JdbcConnection2
 * and the three result-set options unchanged to CallableStatementBase. The class has no members
 * beyond this constructor.
 */
package cdata.jdbc.cosmosdb;

import DortaVio.CallableStatementBase;
import DortaVio.JdbcConnection2;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class CosmosDBCallableStatement extends CallableStatementBase implements CallableStatement {
  public CosmosDBCallableStatement(String sql, JdbcConnection2 conn, int resultSetType, int resultSetConcurrency,
      int resultSetHoldability) throws SQLException {
    super(sql, conn, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  // All methods are implemented in CallableStatementBase.
}
