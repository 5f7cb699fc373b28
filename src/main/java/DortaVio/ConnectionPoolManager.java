/*
 * Hands out database connections, reusing a shared pool when pooling is switched on in the merged
 * URL and caller properties, and otherwise opening a standalone connection. Pools are found by a
 * key built from the URL plus the caller's non-underscore properties. They live in a static table
 * that is swapped for an enlarged copy, under the shared lock, whenever a pool is added. A sweeper
 * started at class load runs on a 3000 ms interval, and released connections go back to their pool
 * or are closed.
 */
package DortaVio;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class ConnectionPoolManager implements ConnectionProvider {
	
	public static final String USE_POOLING_KEY = "useconnectionpooling";

	public static final String POOL_MAX_SIZE_KEY = "poolmaxsize";

	public static final String POOL_MIN_SIZE_KEY = "poolminsize";

	public static final String POOL_WAIT_TIME_KEY = "poolwaittime";

	public static final String CONNECTION_LIFETIME_KEY = "connectionlifetime";

	public static final String POOL_IDLE_TIMEOUT_KEY = "poolidletimeout";

	/**
	 * Passed as both arguments to the sweeper's start call.
	 */
	private static final int SWEEP_INTERVAL_MS = 3000;

	private static ConnectionPoolManager instance;

	private PooledConnectionFactory connectionFactory = null;

	private static Object lock = new Object();

	private static PoolSweeper sweeper = null;

	private static Hashtable<String, ConnectionPool> pools = null;

	static {
		pools = new Hashtable<String, ConnectionPool>();
		sweeper = new PoolSweeper();
		sweeper.start(SWEEP_INTERVAL_MS, SWEEP_INTERVAL_MS);
	}

	/**
	 * An instance created here has no factory, so standalone connections are built directly as
	 * PooledConnection objects.
	 */
	public static ConnectionPoolManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new ConnectionPoolManager();
			}
		}
		return instance;
	}

	/**
	 * The factory is applied only if this call creates the instance; if getInstance ran first, the
	 * argument is ignored.
	 */
	public static ConnectionPoolManager initInstance(PooledConnectionFactory connectionFactory) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ConnectionPoolManager();
					instance.connectionFactory = connectionFactory;
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null for a null or unknown key.
	 */
	public ConnectionPool getPool(String poolKey) {
		ConnectionPool ret = null;
		if (poolKey != null) {
			if (pools.containsKey(poolKey)) {
				ret = pools.get(poolKey);
			}
		}
		return ret;
	}

	@Override
	public DbConnection getConnection(String connName, String url) throws Exception {
		return getConnectionWithProps(connName, url, null);
	}

	@Override
	public DbConnection getConnectionWithProps(String connName, String url, Hashtable props) throws Exception {
		// for pool key
		String poolKey = buildPoolKey(url, props);

		// existing pool
		ConnectionPool pool = null;

		// The lookup is done once without the lock and again under it, so two threads asking for a
		// new key build only one pool.
		if (pools.containsKey(poolKey)) {
			pool = pools.get(poolKey);
		} else {
			synchronized (lock) {
				if (pools.containsKey(poolKey)) {
					pool = pools.get(poolKey);
				} else {
					// for props and pool config
					Hashtable<String, Object> urlProps = parseUrlProperties(url);
					Hashtable<String, Object> propCopy = mergeProperties(urlProps, props);
					PoolConfig poolConfig = parsePoolConfig(propCopy);
					if (poolConfig.enabled) {
						pool = new ConnectionPool(connName, url, poolKey, propCopy, poolConfig, connectionFactory);
						// The table is filled as a copy and then swapped in, so lock-free readers
						// never see it half-updated.
						Hashtable newPools = new Hashtable();
						Enumeration keys = pools.keys();
						String tmpKey;
						while (keys.hasMoreElements()) {
							tmpKey = (String) keys.nextElement();
							newPools.put(tmpKey, pools.get(tmpKey));
						}
						newPools.put(poolKey, pool);
						pools = newPools;
					}
				}
			}
		}
		// The log sink travels under an underscore key, and buildPoolKey skips such keys, so
		// passing one does not split pools.
		LogSink logListener = null;
		if (props != null) {
			if (props.containsKey("_logsinkevent")) {
				Object o = props.get("_logsinkevent");
				if (o != null) {
					if (o instanceof LogSink) {
						logListener = (LogSink) o;
					}
				}
			}
		}
		PooledConnection conn = null;
		if (pool == null) {
			// for conn props
			Hashtable<String, Object> urlProps = ColumnCatalog.parseProperties(url);
			Hashtable<String, Object> propsCopy = mergeProperties(urlProps, props);
			if (connectionFactory == null) {
				conn = new PooledConnection(connName);
			} else {
				conn = connectionFactory.create();
			}
			if (logListener != null)
				conn.setLogSink(logListener);
			conn.setUrl(url);
			conn.setPoolKey(poolKey);
			Enumeration e = propsCopy.keys();
			String key;
			while (e.hasMoreElements()) {
				key = (String) e.nextElement();
				conn.setProperty(key, propsCopy.get(key));
			}
			conn.open();
			return conn;
		} else {
			// If closePool marked this pool closed after it was looked up, the call starts again;
			// the closed pool is gone from the table, so a fresh pool or a standalone connection
			// is made.
			if (!pool.isClosed()) {
				conn = pool.acquire();
			}
			if (conn == null && pool.isClosed()) {
				return getConnectionWithProps(connName, url, props);
			} else {
				if (logListener != null)
					conn.setLogSink(logListener);
				return conn;
			}
		}
	}

	@Override
	public void releaseConnection(DbConnection conx) throws Exception {
		PooledConnection conn = (PooledConnection) conx;
		if (conn == null)
			return;
		ConnectionPool pool = conn.getPool();
		if (pool != null) {
			pool.release(conn);
		} else {
			if (conn.getState() != 2) {
				conn.close();
			}
		}
	}

	/** Gives a connection back: to its pool, or closes it when it has none. */
	public void remove(DbConnection conx) throws Exception {
		releaseConnection(conx);
	}

	@Override
	public void closeAllPools() throws Exception {
		synchronized (lock) {
			Enumeration keys = pools.keys();
			String key;
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				closePool(key);
			}
		}
	}

	@Override
	public void closePool(String poolKey) throws Exception {

		if (poolKey == null)
			return;

		synchronized (lock) {
			if (pools.containsKey(poolKey)) {
				ConnectionPool pool = pools.get(poolKey);
				// The pool is closed before it leaves the table, so a thread still holding it sees
				// isClosed and retries.
				pool.close();
				pools.remove(poolKey);
				pool.closeIdle();
			}
		}

	}

	public static void shutdown() {
		// Does nothing when no pools exist; otherwise calls validateIdle on every pool.
		synchronized (pools) {
			if (pools.size() == 0)
				return;
			Collection values = pools.values();
			Iterator it = values.iterator();
			while (it.hasNext()) {
				ConnectionPool pool = (ConnectionPool) it.next();
				pool.validateIdle();
			}
		}
	}

	/**
	 * With null or empty props the key is just the URL. Otherwise, null values, empty-string
	 * values and underscore-prefixed keys are skipped, and non-string values contribute their
	 * hashCode. For example, user="a" plus timeout=Integer 5 appends "user", "a", "timeout" and
	 * "5". The order follows Hashtable enumeration.
	 */
	private static String buildPoolKey(String url, Hashtable props) throws Exception {
		if ((props == null) || (props.size() == 0)) {
			return url;
		}
		KeyBuilder poolKeyBuilder = new KeyBuilder();
		Enumeration keys = props.keys();
		String key, tmpStr;
		Object tmpObj;
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			tmpObj = props.get(key);
			if (tmpObj == null || "".equals(tmpObj))
				continue;
			if (key.startsWith("_"))
				continue;
			if (tmpObj instanceof String) {
				poolKeyBuilder.append(key);
				tmpStr = (String) tmpObj;
				poolKeyBuilder.append(tmpStr);
			} else {
				poolKeyBuilder.append(key);
				poolKeyBuilder.append(tmpObj.hashCode() + "");
			}
		}
		return url + poolKeyBuilder.build();
	}

	/**
	 * When pooling is not switched on, a disabled config is returned. Times are read in seconds
	 * and scaled to milliseconds, so the default idle timeout of 60 becomes 60000. A minimum above
	 * the maximum is capped: min 10 with max 5 gives min 5.
	 */
	static PoolConfig parsePoolConfig(Hashtable props) throws Exception {
		if( !StringUtils.toBoolean((String) props.get(USE_POOLING_KEY), false) ) {
			return new PoolConfig(1, 1, 0, 0, 0, false);
		}

		int minSize = StringUtils.toInt((String) props.get(POOL_MIN_SIZE_KEY), 1);
		int maxSize = StringUtils.toInt((String) props.get(POOL_MAX_SIZE_KEY), 100);
		int lifeTime = StringUtils.toInt((String) props.get(CONNECTION_LIFETIME_KEY), 0);
		lifeTime *= 1000;
		int idleTimeout = StringUtils.toInt((String) props.get(POOL_IDLE_TIMEOUT_KEY), 60);
		idleTimeout *= 1000;
		int poolWaitTime = StringUtils.toInt((String) props.get(POOL_WAIT_TIME_KEY), 60);
		poolWaitTime *= 1000;

		if (minSize > maxSize)
			minSize = maxSize;
		return new PoolConfig(minSize, maxSize, idleTimeout, lifeTime, poolWaitTime, true);
	}

	/**
	 * When srcProps is null, dstProps itself is returned rather than a copy. Otherwise a new table
	 * holds every dst entry plus the src entries whose keys dst lacks.
	 */
	private Hashtable mergeProperties(Hashtable dstProps, Hashtable srcProps) {
		if (srcProps == null) {
			return dstProps;
		}
		Enumeration keys = srcProps.keys();
		Hashtable newProps = new Hashtable(dstProps);
		String key;
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			if (!dstProps.containsKey(key)) {
				newProps.put(key, srcProps.get(key));
			}
		}
		return newProps;
	}

	private static Hashtable<String, Object> parseUrlProperties(String url) throws Exception {
		Hashtable<String, Object> retVal = new Hashtable<String, Object>();
		Hashtable<String, Object> hs = ColumnCatalog.parseProperties(url);
		String realKey, key;
		Object val;
		Enumeration e = hs.keys();
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			val = hs.get(key);
			// Whitespace is stripped from each key before normalize, so " pool max size " and
			// "poolmaxsize" end up at the same entry.
			realKey = StringUtils.normalize(StringUtils.replaceAll(key, "\\s+", ""));
			retVal.put(realKey, val);
		}
		return retVal;
	}
}
