package DortaVio;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A forward-only result set, used for the results of stored procedures: it stays forward only
 * whatever the statement asks, and moves on to the next result of its reader on {@link #initialize()}.
 */
public abstract class ForwardResultSet extends ResultSetBase {

  public ForwardResultSet(DataReader reader, JdbcConnection2 connection) throws SQLException {
    super(reader, connection);
  }

  @Override
  public void setMode(int mode) {
    super.setMode(0);
  }

  @Override
  public int getType() throws SQLException {
    return ResultSet.TYPE_FORWARD_ONLY;
  }
}
