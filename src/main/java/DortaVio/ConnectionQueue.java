package DortaVio;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A <code>ConnectionQueue</code> is a connection queue that maintain idle 
 * connections and have control of the maximum number of connection instances 
 * to be created <p>
 * the {@link ConnectionQueue#acquire()} and {@link ConnectionQueue#release} 
 * basically wrap the queue operations  
 *
 */
class ConnectionQueue {
	
	private String key;
	// the timeout that this connection can live in the connection pool 
	private long timeoutMillis;
	
	private int maxSize;
	// the interval wait for grab a token 
	private int waitMillis;
	// number of idle connections held in the queue
	private AtomicInteger idleCount;
	// number of connections created and not yet destroyed
	private AtomicInteger totalCount;
	
	private final LinkedList<HttpConnection> idle = new LinkedList<>();
	
	private Semaphore available;
	
	/**
	 * Construction of the <code>ConnectionQueue</code>
	 * @param key
	 * @param timeoutMillis
	 * @param maxSize
	 */
	public ConnectionQueue(String key, long timeoutMillis, int maxSize) {
		this.key 				= key;
		this.timeoutMillis 		= timeoutMillis;
		this.maxSize			= maxSize;
		this.idleCount 			= new AtomicInteger(0);
		this.totalCount			= new AtomicInteger(0);
		// Starts with no permits, so each permit stands for one connection sitting in the idle
		// list. Fairness hands permits to waiters in arrival order.
		this.available			= new Semaphore(0, true);
		this.waitMillis 			= 1000;
	}
	
	public String getKey() {
		return this.key;
	}
	
	/**
	 * This method is called by a operation to acquire the underlying http connection.
	 * @return
	 * @throws SqlException
	 */
	public HttpConnection acquire() throws SqlException {
		HttpConnection conn = null;
		 // if there's no idle connection and there is possibility to create a new connection, 
		// we create a new one 
		if (idleCount.get() == 0  && totalCount.get() < maxSize) {
			conn = create();
		}
		if (conn == null) {
			conn = poll(this.waitMillis);
		}	
		// if connection is not valid, destroy  
		if (conn != null && ! conn.isValid()) {
			destroy(conn);
			conn = null;
		}
		// no connection from the pool and we didn't reach the max connection size 
		if (conn == null && totalCount.get() < maxSize) {
			conn = create();
		}
		return conn;
	}
	
	/**
	 * This method is called by an operation to release the underlying http connection after 
	 * the usage.
	 * @param conn
	 */
	public void release(HttpConnection conn) {
		recycle(conn, true);
	}	
	
	/**
	 * Discard a connection 
	 * @param conn
	 */
	public void discard(HttpConnection conn) {
		destroy(conn);
	}
	
	/**
	 * This method is called to validate the all the idle connection and return the valid one to queue, 
	 * while recycle the invalid connection and decrease the total count
	 */
	public void validateIdle() {
		HttpConnection conn = null;
		// The snapshot bounds the pass. Valid connections go back to the tail, so each one is
		// examined about once.
		int count = idleCount.get();
		for (int i = 0; i < count; i++) {
			if(idleCount.get() > 0) {
				try {
					conn = poll(1); 
					if (conn != null) {
						if ((conn.getExpireTime() < System.currentTimeMillis()) || ! conn.isValid()) {
							destroy(conn);
						} else {
							recycle(conn, false);
						}
					}
				} catch(Exception e) {}
			}
		}
	}
	
	/**
	 * Track the idle count of the current connection
	 * @return
	 */
	public int getIdleCount() {
		return this.idleCount.get();
	}
	
	/**
	 * Track the total count of the current connection
	 * @return
	 */
	public int getTotalCount() {
		return this.totalCount.get();
	}
	
	/**
	 * The connection recycle.
	 * @param conn
	 * @param timeout
	 */
	private void recycle(HttpConnection conn, boolean timeout) {
		String poolKey = conn.getPoolKey();
		long timeoutMillis = conn.getExpireTime();
		// A release starts a fresh lifetime of now plus timeoutMillis. validateIdle passes false
		// to keep the existing expiry.
		if (timeout) {
			timeoutMillis = System.currentTimeMillis() + this.timeoutMillis;
		}
		boolean b = true;
		
		// to judge if it still works 
		if (! conn.isValid()) { 
			destroy(conn);
			return;
		}
		conn.markIdle();
		conn.setExpireTime(timeoutMillis);
		try {
			String endPointKey = EndpointUtil.buildKey(poolKey, null, null, null);
			b = StringUtil.equals(this.key, endPointKey, true);
		}catch (Exception e) {
			b = false;
		}
		// A connection whose pool key does not map to this queue's key is closed instead of
		// queued.
		if (! b) {
			destroy(conn);
			return;
		}
		
		synchronized(this.idle) {
			conn.setPoolKey(poolKey);
			// The connection is added before the permit is released, so a caller that wins the
			// permit always finds an entry to remove.
			this.idle.addLast(conn);
			this.idleCount.incrementAndGet();
			available.release();
		}
	}
	
	/**
	 * Poll a conn from the queue, waiting up to the given time for one to become available. 
	 * @param timeout
	 * @return
	 */
	private HttpConnection poll(int timeout) {
		boolean b = false;
		HttpConnection conn = null;
		long maxTime = timeout + System.currentTimeMillis();
		
		// A timeout of zero or less keeps retrying in 20 ms steps until a permit arrives.
		// Interrupts are retried as well.
		while((timeout <= 0) || (timeout > 0 && (maxTime > System.currentTimeMillis()))) {
			try {
				if (timeout <= 0) {
					b = this.available.tryAcquire(20L, TimeUnit.MILLISECONDS);
				} else {
					b = this.available.tryAcquire(timeout, TimeUnit.MILLISECONDS);
				}
				if (! b) {
					continue;
				}
			} catch (InterruptedException e) {
				continue;
			}
			break;
		}
		
		if (b) {
			synchronized (this.idle) {
				this.idleCount.decrementAndGet();
				// Holding a permit guarantees this list is not empty.
				conn = this.idle.removeFirst();
			}
		}
		return conn;
	}

	
	/**
	 * Method to destroy a connection by physically closing the connection and change the state
	 * of the connection 
	 * @param conn
	 */
	private void destroy(HttpConnection conn) {
		// This frees a slot so create can open a replacement.
		this.totalCount.decrementAndGet();
		conn.close();
	}
	
	/**
	 * A new connection can only be created internally. 
	 * @return
	 */
	private HttpConnection create() {
		int n;
		// A slot is reserved by compare-and-set before constructing, so concurrent callers never
		// push the total past maxSize.
		do {
			n = this.totalCount.get();
			if (n >= this.maxSize) {
				return null;
			}
		} while (! this.totalCount.compareAndSet(n, n + 1));
		return new HttpConnection(getKey(), EndpointUtil.defaultOptions());
	}
}
