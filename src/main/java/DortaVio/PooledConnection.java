package DortaVio;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An engine connection that a connection pool owns: its pool, its state in the pool (0 idle, 1 in use,
 * 2 closed, 3 broken), when it was made and when it expires.
 */
public class PooledConnection extends ConnectionSettingsImpl {

	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_CLOSED = 2;
	public static final int STATE_BROKEN = 3;

	private static final AtomicLong NEXT_KEY = new AtomicLong();

	private final long creationTime = System.currentTimeMillis();
	private final String entryKey = Long.toString(NEXT_KEY.incrementAndGet());
	private final String name;
	private ConnectionPool pool;
	private String poolKey;
	private String url;
	private String database;
	private long expiration;
	private int state = STATE_IDLE;

	public PooledConnection(String name) {
		super();
		this.name = name;
	}

	/** The name of the provider the connection was made for. */
	public String getName() {
		return name;
	}

	/** The key of the connection in its pool: a number unique among the connections of the program. */
	public String getEntryKey() {
		return entryKey;
	}

	/** True when the connection sits idle in its pool past its expiration time. */
	public boolean isExpired() {
		return state == STATE_IDLE && expiration < System.currentTimeMillis();
	}

	public ConnectionPool getPool() {
		return pool;
	}

	public void setPool(ConnectionPool pool) {
		this.pool = pool;
	}

	public String getPoolKey() {
		return poolKey;
	}

	public void setPoolKey(String poolKey) {
		this.poolKey = poolKey;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getExpiration() {
		return expiration;
	}

	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** A copy of the connection properties, to open the other connections of the pool with. */
	public Hashtable getProperties() {
		return new Hashtable<String, Object>(properties);
	}

	/** Sets the connection properties from those of another connection of the pool. */
	public void setProperties(Hashtable props) {
		for (Object key : props.keySet()) {
			setProperty((String) key, props.get(key));
		}
	}

	/** The state of the connection that a user of the pool may change and that is reset on release. */
	public PooledConnection getContext() {
		return this;
	}

	/** Forgets what the last user of the connection left: its last table, catalog and schema. */
	public void reset() {
		resetTableRef();
		setCachedCatalog(null);
		setCachedSchema(null);
	}

	@Override
	public void close() throws SqlException {
		try {
			super.close();
		} finally {
			state = STATE_CLOSED;
		}
	}
}
