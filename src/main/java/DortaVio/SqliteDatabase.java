/*
 * Wraps one JDBC connection to an SQLite file, holding one prepared statement, its parameter list,
 * its last result set and its update count. The expected call order is open, prepare, then
 * addParameter or addParameters, then execute or executeWithRows. After that, nextRow and the
 * getters read results. Column indexes in this class are zero-based and are shifted by one for
 * JDBC.
 */
package DortaVio;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Sqlite database wrapper.
 */
public class SqliteDatabase {
    private Connection connection;
    private ResultSet resultSet;
    private int updateCount;
    private PreparedStatement statement;
    private Vector parameters = new Vector();
    private String databasePath;

    /**
      * Create and initialize the instance.
      */
    public SqliteDatabase(String databasePath) throws ClassNotFoundException, SQLException {
        this.databasePath = databasePath;

        // Loading the driver class here makes construction fail with ClassNotFoundException when
        // the SQLite driver is absent.
        Class.forName("org.sqlite.JDBC");
    }

    public boolean isClosed() throws SQLException {
        if (connection == null) {
            return true;
        }

        return connection.isClosed();
    }

    public void open()
        throws SQLException {
            // Calling open on an already open connection does nothing.
            if (!isClosed()) {
                 return;
            }

        connection = DriverManager.getConnection("jdbc:sqlite:" + databasePath);
    }

    public void close()
        throws SQLException {
        // Resources are closed result set first, then statement, then connection. The fields are
        // left set afterwards.
        if (resultSet != null) {
            resultSet.close();
        }

        if (statement != null) {
            statement.close();
        }

        if (connection != null) {
            connection.close();
        }
    }

    /**
      * Prepare statement.
      */
    public void prepare(String querySql) throws SQLException {
        // Requires an open connection. The previous result set and statement are closed before the
        // new statement replaces them.
        if (resultSet != null) {
            resultSet.close();
        }
        if (statement != null) {
            statement.close();
        }

        parameters.clear();

        // -1 means no update count is available.
        updateCount = -1;

        statement = connection.prepareStatement(querySql);
    }

    /**
      * Execute statement.
      */
    public void execute() throws SQLException {
        runStatement(false);
    }

    /**
      * Execute statement.
      */
    public void executeWithRows() throws SQLException {
        runStatement(true);
    }

    /**
      * Add parameter.
      */
    public void addParameter(Object value) {
        parameters.add(value);
    }

    /**
      * Add parameters.
      */
    public void addParameters(Vector values) {
        parameters.addAll(values);
    }

    /**
      * Execute statement with the collected parameters.
      */
    private void runStatement(boolean requireRows) throws SQLException {
        // Does nothing before prepare has been called.
        if (statement == null) {
            return;
        }

        statement.clearParameters();

        if (resultSet != null) {
            resultSet.close();
            resultSet = null;
        }

        updateCount = -1;
        int i = 1;

        for (int pi = 0; pi < parameters.size(); pi++) {
            Object o = parameters.get(pi);

            if (o != null) {
                // Parameters are bound in the order they were added: the first one goes to JDBC
                // position 1.
                statement.setObject(i + pi, o);
            } else {
                // A null value is bound as SQL NULL with type OTHER.
                statement.setNull(i + pi, Types.OTHER);
            }
        }

        boolean usesResultSet = statement.execute();

        try {
            if (usesResultSet) {
                resultSet = statement.getResultSet();
            } else {
                // Only one of resultSet and updateCount is filled. If fetching it throws, the
                // exception is ignored and the value stays null or -1.
                updateCount = statement.getUpdateCount();
            }
        } catch (SQLException e) {
        }

        // Parameters are cleared only after a successful execute, so each run needs them added
        // again.
        parameters.clear();
    }

    /**
      * Check whether or not there are results available and move cursor for reading values.
      */
    public boolean nextRow() throws SQLException {
        // Returns false rather than throwing when the last run produced no result set.
        if (resultSet == null) {
            return false;
        }

        return resultSet.next();
    }

    /**
      * Gets the number of columns.
      */
    public int getColumnCount2() throws SQLException {
        if (resultSet == null) {
            throw new SQLException("No result set is currently available.");
        }

        return resultSet.getMetaData().getColumnCount();
    }

    /**
      * Gets name of column.
      */
    public String getColumnName2(int i) throws SQLException {
        if (resultSet == null) {
            throw new SQLException("No result set is currently available.");
        }

        // A zero-based index is expected: 0 names the first column.
        return resultSet.getMetaData().getColumnName(i + 1);
    }

    /**
      * Gets number of affected records.
      */
    public int getUpdateCount() {
        // Returns -1 after prepare and after a run that produced a result set.
        return updateCount;
    }

    /**
      * Gets column value as object at index.
      */
    public Object getObject(int colIndex) throws SQLException {
        if (resultSet == null) {
            throw new SQLException("No result set is currently available.");
        }

        // getObject(0) reads the first column of the current row.
        return resultSet.getObject(colIndex + 1);
    }

    /**
      * Gets column value as string at index.
      */
    public String getString(int colIndex) throws SQLException {
        if (resultSet == null) {
            throw new SQLException("No result set is currently available.");
        }

        return resultSet.getString(colIndex + 1);
    }

    /**
      * Gets column value as integer at index.
      */
    public int getInt(int colIndex) throws SQLException {
        if (resultSet == null) {
            throw new SQLException("No result set is currently available.");
        }

        return resultSet.getInt(colIndex + 1);
    }

    /**
      * Gets column value as double at index.
      */
    public double getDouble(int colIndex) throws SQLException {
        if (resultSet == null) {
            throw new SQLException("No result set is currently available.");
        }

        return resultSet.getDouble(colIndex + 1);
    }
}
