/*
 * Wraps one physical connection for a connection pool. getConnection hands out a single
 * LogicalConnection tied to this object. close releases the logical connection and then the
 * physical one. fireConnectionEvent tells registered listeners about close or error events.
 * Listener registration and notification share a lock on the listener vector, while close also
 * locks this object.
 */
package cdata.jdbc.cosmosdb;

import DortaVio.ExceptionMapper;
import DortaVio.LogicalConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class CosmosDBPooledConnection implements PooledConnection {

  /**
   * Event codes accepted by fireConnectionEvent; any other value notifies no listener.
   */
  protected static final int EVENT_CONNECTION_CLOSED = 1;
  protected static final int EVENT_CONNECTION_ERROR = 2;

  ///////////////////////////////////
  // Instance variables
  ///////////////////////////////////

  // Connection event listeners
  private final Vector<ConnectionEventListener> listeners = new Vector<ConnectionEventListener>();
  private Connection physicalConnection;
  private Connection logicalConnection;

  ///////////////////////////////////
  // Constructors
  ///////////////////////////////////

  /**
   * Constructor
   * 
   * @param physicalConnection the physical connection.
   * @throws SQLException
   */
  CosmosDBPooledConnection(Connection physicalConnection) throws SQLException {
    // The constructor is package-private, so only classes in this package create instances. This
    // object closes the connection passed in when it is itself closed.
    this.physicalConnection = physicalConnection;
    logicalConnection = null;
  }

  ///////////////////////////////////
  // javax.sql.PooledConnection implementation
  ///////////////////////////////////

  @Override
  public Connection getConnection() throws SQLException {
    if (physicalConnection == null) {
      fireConnectionEvent(EVENT_CONNECTION_ERROR, new Exception("Invalid physical connection."));
    }
    // The logical connection is created on first use and reused, so repeated calls return the same
    // object until close resets it.
    if (logicalConnection == null) {
      logicalConnection = new LogicalConnection(physicalConnection, this);
    }
    return logicalConnection;
  }

  @Override
  public void addConnectionEventListener(ConnectionEventListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  @Override
  public void close() throws SQLException {
    synchronized (this) {
      if (null != logicalConnection) {
        // The logical connection is closed first because it wraps the physical one. Both fields
        // are then nulled, so a second close skips them.
        logicalConnection.close();
        logicalConnection = null;
      }
      if (null != physicalConnection) {
        physicalConnection.close();
        physicalConnection = null;
      }
    }
    synchronized (listeners) {
      // Listeners are cleared only after both connections are closed. close itself fires no event.
      listeners.clear();
    }
  }

  @Override
  public void removeConnectionEventListener(ConnectionEventListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  @Override
  public void addStatementEventListener(StatementEventListener listener) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void removeStatementEventListener(StatementEventListener listener) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void fireConnectionEvent(int eventType, Exception ex) {
    synchronized (listeners) {
      for (int i = 0; i < listeners.size(); ++i) {
        ConnectionEventListener listener = listeners.elementAt(i);
        if (listener != null) {
          // A new event is built for each listener. The exception goes through
          // ExceptionMapper.fromException because ConnectionEvent carries an SQLException.
          ConnectionEvent event = new ConnectionEvent(this, ExceptionMapper.fromException(ex));
          // For example, EVENT_CONNECTION_ERROR (2) calls connectionErrorOccurred on each non-null
          // listener, while a code such as 3 matches no case and nothing is called.
          switch (eventType) {
            case EVENT_CONNECTION_CLOSED: {
              listener.connectionClosed(event);
              break;
            }
            case EVENT_CONNECTION_ERROR: {
              listener.connectionErrorOccurred(event);
              break;
            }
          }
        }
      }
    }
  }
}
