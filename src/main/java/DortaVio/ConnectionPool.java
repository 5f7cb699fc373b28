package DortaVio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A connection pool.
 */
public class ConnectionPool {
    /**
     * Passed to every new connection before it is opened, together with url and the shared
     * property table.
     */
    private String database;
    /** The name of this provider pool. */
    private String name;
    /** The URL to connect to. */
    private String url;
    /** The connection properties. */
    private Hashtable properties;
    /** The connection pool configuration. */
    private PoolConfig config;
    /** The semaphore used to control access to the connections pool. */
    private Semaphore available;
    /** The number of connections that are currently open. */
    private AtomicInteger createdCount;
    /** The number of idle pooled connections. */
    private AtomicInteger idleCount;
    /** The connection list. */
    private Vector<PooledConnection> allConnections;
    /** The idle connection list. */
    private LinkedList<PooledConnection> idleConnections;
    /** True when the pool is closed; false otherwise. */
    private boolean closed;
    /** This PooledConnection factory. */
    private PooledConnectionFactory factory;

    /**
     * Constructs a ConnectionPool object.
     *
     * @param name the name of the connection provider.
     * @param url the URL to connect to.
     * @param database the database to open.
     * @param properties the default connection properties.
     * @param config the connection pool configuration
     * @param factory the factory for new connections; <code>null</code> to
     * create them directly.
     * @throws Exception throws an exception
     */
    public ConnectionPool(final String name,
			  final String url,
                          final String database,
			  final Hashtable properties,
			  final PoolConfig config,
			  final PooledConnectionFactory factory) throws Exception {
        // The caller's entries are copied into a table the pool owns, so later changes to the
        // caller's table do not reach new connections. A null table fails at keys() below, and a
        // key that is not a String fails the cast.
        this.properties = new Hashtable();
        allConnections = new Vector<PooledConnection>();
        idleConnections = new LinkedList<PooledConnection>();
        this.config = config;
        this.factory = factory;
	if (StringUtils.isNullOrEmpty(name)) {
	    this.name = "Data Provider";
	} else {
	    this.name = name;
	}
        this.database = database;
	this.url = url;
	Enumeration enumeration = properties.keys();
	while (enumeration.hasMoreElements()) {
	    String key = (String)enumeration.nextElement();
            this.properties.put(key, properties.get(key));
	}

        idleCount = new AtomicInteger(0);
        createdCount = new AtomicInteger(0);
        // Starts with no permits. Each permit stands for one entry on idleConnections and is
        // released only after that entry is added. The fair setting serves waiting threads in
        // arrival order.
        available = new Semaphore(0, true);
        closed = false;

        // Runs last because createConnection() and release() read every field set above. If one of
        // the initial connections fails to open, the exception leaves the constructor.
        prefill();
    }

    /**
     * Acquires a connection from the pool.
     *
     * @return a valid <code>PooledConnection</code>
     * @throws Exception throws an exception if a timeout occurs
     */
    public PooledConnection acquire() throws Exception {
	if (closed) {
	    return null;
	}
	PooledConnection connection = null;
	// if there aren't any idle and we aren't maxed out, make a new one
	if ((idleCount.get() == 0) && (createdCount.get() < config.maxSize)) {
	    // createConnection() checks the limit again under the lock and returns null if another
	    // thread reached maxSize first. A null result falls through to waiting on the idle list.
	    connection = createConnection();
	}
	// if a new one wasn't created, then wait
	if (connection == null) {
	    // if we were unable to get one, then we'll timeout
	    connection = poll(config.waitTimeout);
	}

	// don't care about what I acquired, because the pool has been closed
	if (closed) {
	    if (connection != null) {
		destroy(connection);
	    }
	    return null;
	}
	
	// return a valid connection
	if ((connection != null) && (connection.getState() == 3)) {
	    // A connection in state 3 is not handed out. It is closed and replaced by a newly opened
	    // connection.
	    connection = replace(connection);
	}
	if (connection == null) {
	    throw new SqlException("CDataPooledConnection", "Timeout exceeded when opening pooled connection.");
	}
	connection.setState(1);
	// The expiration moves forward on every hand-out, so validateIdle() counts idle time from the
	// latest acquire or release.
	connection.setExpiration(config.idleTimeout + System.currentTimeMillis());
	return connection;
    }

    /**
     * Release a connection.
     *
     * @param connection a <code>PooledConnection</code> to be released.
     * @throws Exception throws an exception
     */
    public void release(PooledConnection connection) throws Exception {
	// After close() nothing returns to the idle list. Every returned connection is destroyed,
	// which also lowers createdCount.
	if (closed) {
	    destroy(connection);
	    return;
	}

	// add the connection to the idle pool
	if (config.poolingEnabled) {
	    // destroy the connection
	    if (connection.getState() == 2) {
		destroy(connection);
		return;
	    }
	    // the lifetime is an absolute timeout on the connection;
	    // otherwise refresh so that the provider doesn't timeout
	    if ((config.maxLifetime > 0) && (connection.getCreationTime() + config.maxLifetime < System.currentTimeMillis())) {
		// Example: a connection created at 1,000 ms with maxLifetime 500 and released at 1,600 ms
		// gives 1,500 < 1,600, so it is closed rather than pooled. A maxLifetime of 0 or less
		// never ends a connection here.
		destroy(connection);
	    } else {
		connection.setExpiration(config.idleTimeout + System.currentTimeMillis());
		connection.setState(0);
		// The context is reset before the idle list makes the connection visible to other threads.
		connection.getContext().reset();
		// The list entry and the counter change together under the list lock, and the permit is
		// released only afterwards. A thread that wins the permit in poll() therefore finds an
		// entry to take.
		synchronized (idleConnections) {
		    idleConnections.addLast(connection);
		    idleCount.incrementAndGet();
		}
		available.release();
	    }
	// pooling is disabled, so just close the connection
	} else {
	    connection.close();
	}
    }

    /**
     * Returns true if closed, false otherwise.
     *
     * @return true if closed, false otherwise.
     */
    public boolean isClosed() {
	return closed;
    }

    /**
     * Closes this pool.  Active connections will be closed when
     * released.
     */
    public void close() {
	// This only sets the flag. Idle connections stay open until closeIdle(), or until a release or
	// poll sees the flag. Threads waiting in poll() without a timeout notice it within about 20
	// ms.
	closed = true;
    }

    /**
     * Closes the idle connections.
     *
     * @throws Exception throws an exception
     */
    public void closeIdle() throws Exception {
        synchronized (idleConnections) {
            for (PooledConnection connection : idleConnections) {
                try {
                    // Exceptions from one connection are ignored so the rest of the list is still
                    // closed.
                    destroy(connection);
                } catch (Exception e) {}
            }
            idleConnections.clear();
	    idleCount.set(0);
        }
    }

    /**
     * This method walks through the contents of the idle pool and determines if
     * any connections are timed out and, if so, close them.
     */
    public void validateIdle() {
	// An idle timeout of 0 or less turns off expiry of idle connections.
	if (config.idleTimeout <= 0) {
	    return;
	}
	// The count is read once, so a pass handles no more connections than were idle when it
	// started. Connections kept are put back at the tail while the pass takes from the head.
	int count = idleCount.get();

	// nothing to do if pooling is disabled
	if ((config == null) || !config.poolingEnabled) {
	    return;
	}
	if (count == 0) {
	    return;
	}
	// we want to move through the idle pool quickly so that we
	// hold the idle connections as briefly as possible
	for (int i = 0; i < count; i++) {
	    // try to grab a connection
	    PooledConnection connection = null;
	    if (idleCount.get() > 0) {
		try {
		    // Waits about 1 ms for a permit, so the pass does not stall behind connections other
		    // threads have taken.
		    connection = poll(1);
		    // close the connection if it has been idle for too long
		    // This is the current idle timeout
		    if (connection != null) {
			// Expiration is idleTimeout plus the time of the last hand-out or release. With
			// idleTimeout 60,000, a connection released at t is closed by the first pass after t +
			// 60,000 ms.
			if ((connection.getExpiration() < System.currentTimeMillis())) {
			    // mark for close
			    destroy(connection);
			} else {
			    // return to pool
			    synchronized (idleConnections) {
				idleConnections.addLast(connection);
				idleCount.incrementAndGet();
			    }
			    available.release();
			}
		    }
		} catch (Exception e) {}
	    }
	}
    }

    /**
     * The keys of the connections the pool holds (see {@link PooledConnection#getEntryKey()}),
     * as a copy that stays valid while connections are removed.
     *
     * @return the keys of the open connections of the pool
     */
    public List<String> getKeys() {
	List<String> keys = new ArrayList<String>();
	synchronized (allConnections) {
	    for (PooledConnection connection : allConnections) {
		keys.add(connection.getEntryKey());
	    }
	}
	return keys;
    }

    /**
     * Returns the connection of the pool that has the given key.
     *
     * @param key the key of the connection
     * @return the <code>PooledConnection</code>; <code>null</code> if the pool
     * has no connection with that key.
     */
    public PooledConnection get(String key) {
	synchronized (allConnections) {
	    for (PooledConnection connection : allConnections) {
		// Linear search under the same lock that guards adds and removes. The first connection
		// whose key matches is returned.
		if (connection.getEntryKey().equals(key)) {
		    return connection;
		}
	    }
	}
	return null;
    }

    /**
     * Takes the idle connection with the given key out of the pool and closes it.
     * A connection in use is left alone: it is checked again when it is released.
     *
     * @param key the key of the connection
     */
    public void remove(String key) {
	PooledConnection connection = get(key);
	if (connection == null) {
	    return;
	}
	// hold one of the idle permits while the connection leaves the idle list,
	// so that poll() never waits for a connection that is no longer there
	if (!available.tryAcquire()) {
	    return;
	}
	// remove() is false when the connection is checked out. In that case the permit taken above
	// belongs to another idle entry and is given back.
	boolean removed;
	synchronized (idleConnections) {
	    removed = idleConnections.remove(connection);
	    if (removed) {
		idleCount.decrementAndGet();
	    }
	}
	if (removed) {
	    destroy(connection);
	} else {
	    available.release();
	}
    }

    /**
     * Attempts to acquire a connection from the connection pool.
     *
     * @param timeout the time to wait in milliseconds; a value that is not
     * positive waits until a connection is available.
     * @return a <code>PooledConnection</code> from the pool; <code>null</code> if 
     * no connections are available.
     * @throws SqlException throws an exception if unable to retrieve a connection
     */
    private PooledConnection poll(final int timeout) throws SqlException {
	boolean acquired = false;
	PooledConnection connection = null;
	// Only used for a positive timeout. A timeout of 0 or less loops in 20 ms steps until a permit
	// is won or the pool closes.
	long end = timeout + System.currentTimeMillis();

	// poll until a connection is available, the timeout has elapsed
	// or the pool has been closed
	while (((timeout <= 0) && !closed) ||
	       ((timeout > 0) && (end > System.currentTimeMillis()) && !closed)) {
	    try {
		if (timeout <= 0) {
		    // Short waits let the loop check closed again about every 20 ms.
		    acquired = available.tryAcquire(20, TimeUnit.MILLISECONDS);
		} else {
		    // A single wait covers the whole timeout. The loop only runs again after an interrupt,
		    // which is swallowed, and ends once end has passed.
		    acquired = available.tryAcquire(timeout, TimeUnit.MILLISECONDS);
		}
		if (acquired) {
		    break;
		}
	    } catch (InterruptedException e) {}
	}
	
	// return if we time out or have been closed
	if (closed) {
	    return null;
	}
	// we'll get one unless we are closed
	if (acquired) {
	    synchronized(idleConnections) {
		idleCount.decrementAndGet();
		// Each permit was released after its entry was added, so holding a permit means the list
		// has an entry to remove.
		connection = idleConnections.removeFirst();
	    }
	}
	return connection;
    }

    /**
     * Create a new CDataPooledConnection object.
     *
     * @return a <code>PooledConnection</code> which has been 
     * opened and is owned by the pool and available for use.
     * @throws Exception throws an exception if there is an error creating
     * the connection
     */
    private PooledConnection createConnection() throws Exception {

	boolean initializeProperties = false;
	PooledConnection connection = null;
	// if we can still make new connections
	synchronized (allConnections) {
	    // The limit is checked and the count raised under one lock, so concurrent callers cannot
	    // push createdCount past maxSize here.
	    if (createdCount.get() >= config.maxSize) {
		return null;
	    }
	    // Only the connection that brings the count to 1 applies the pool's property table. Its
	    // resulting properties then become the table given to every later connection. If every
	    // connection is destroyed, the next one repeats this.
	    if (createdCount.incrementAndGet() == 1) {
		initializeProperties = true;
	    }
	    // make new provider connection
	    if (factory == null) {
    		connection = new PooledConnection(name);
	    } else {
    		connection = factory.create();
            }
	    // Registered before open(), so that destroy() can undo the registration and the count if
	    // opening fails.
	    allConnections.add(connection);
	}

	try {
	    connection.setUrl(url);
	    connection.setExpiration(config.idleTimeout + System.currentTimeMillis());
	    connection.setPool(this);
            connection.setDatabase(database);
	    if (initializeProperties) {
		applyProperties(connection);
		properties = connection.getProperties();
	    } else {
		connection.setProperties(properties);
	    }
	    connection.open();
	    return connection;
	} catch (Exception e) {
	    // connection failed, so we need to update the lifecount
	    destroy(connection);
	    // destroy() has given back the slot reserved above, and the original exception still
	    // reaches the caller.
	    throw e;
	}
    }

    /**
     * Destroys a connection.
     *
     * @param connection the <code>PooledConnection</code> to destroy
     */
    private void destroy(PooledConnection connection) {
	if (connection != null) {
	    // ensure it is closed
	    try {
		connection.close();
	    } catch (Exception e) {}
	}
	// The list and the count are updated even when close() throws, so a connection that fails to
	// close stops being counted.
	synchronized (allConnections) {
	    allConnections.remove(connection);
	    // reduce the total number of connections
	    createdCount.decrementAndGet();		
	}
    }

    /**
     * Replaces a connection with a newly opened one.
     */
    private PooledConnection replace(PooledConnection connection) 
	throws SqlException {
	PooledConnection newConnection = null;
	// make new provider connection
	if (factory == null) {
            newConnection = new PooledConnection(name);
	} else {
            newConnection = factory.create();
	}
	newConnection.setUrl(url);
	newConnection.setExpiration(config.idleTimeout + System.currentTimeMillis());
	newConnection.setPool(this);
	newConnection.setDatabase(database);
	newConnection.setProperties(properties);
	newConnection.open();
	// destroy() lowers createdCount and the increment restores it, so a replacement leaves the
	// count unchanged. Both happen under the allConnections lock.
	synchronized(allConnections) {
	    destroy(connection);
	    allConnections.add(newConnection);
	    createdCount.incrementAndGet();
	}
	return newConnection;
    }
    
    /**
     * Loads the pool with connections up to <code>initialSize</code>
     * connections.
     *
     * @throws Exception throws an exception
     */
    private void prefill() throws Exception {
        // Each new connection goes through release(), which puts it on the idle list and adds its
        // permit. With pooling disabled, release() closes it instead.
        for (int i = 0; i < config.initialSize; i++) {
            PooledConnection connection = createConnection();	    
	    if (connection != null) {
		release(connection);
	    }
        }
    }

    /**
     * Applies the connection properties to the pooled connection.
     * 
     * @param connection the <code>PooledConnection</code> to which the
     * properties should be applied.
     * @throws SqlException throws an exception if there is an error
     * applying the connection properties
     */
    private void applyProperties(PooledConnection connection) 
	throws SqlException {
	Enumeration keys = properties.keys();
	while (keys.hasMoreElements()) {
	    String key = (String)keys.nextElement();
	    connection.setProperty(key, properties.get(key));
	}
    }
}
