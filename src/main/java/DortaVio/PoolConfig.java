package DortaVio;

/**
 * The settings of a connection pool (PoolMinSize, PoolMaxSize, PoolIdleTimeout, ConnectionLifeTime,
 * PoolWaitTime, UseConnectionPooling), times in milliseconds.
 */
public class PoolConfig {
	/** The connections opened when the pool is made. */
	public final int initialSize;
	/** The most connections of the pool. */
	public final int maxSize;
	/** How long a connection may stay idle. */
	public final int idleTimeout;
	/** How long a connection may live; 0 for ever. */
	public final int maxLifetime;
	/** How long to wait for a free connection. */
	public final int waitTimeout;
	/** True when connections are pooled. */
	public final boolean poolingEnabled;
	/** Same as {@link #poolingEnabled}. */
	public final boolean enabled;

	public PoolConfig(int initialSize, int maxSize, int idleTimeout, int maxLifetime, int waitTimeout, boolean enabled) {
		this.initialSize = initialSize;
		this.maxSize = maxSize;
		this.idleTimeout = idleTimeout;
		this.maxLifetime = maxLifetime;
		this.waitTimeout = waitTimeout;
		this.poolingEnabled = enabled;
		this.enabled = enabled;
	}
}
