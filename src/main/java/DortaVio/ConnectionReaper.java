/*
 * Removes expired entries from a connection pool: start runs a sweep on a daemon timer at once and
 * then every 15 seconds, and stop cancels the timer so that start can run again.
 */
package DortaVio;

import java.util.Timer;
import java.util.TimerTask;

class ConnectionReaper {
	private static final int SWEEP_INTERVAL_MS = 15000;
	
	private ConnectionPool pool;
	private Timer timer = null;

	public ConnectionReaper(ConnectionPool pool) {
		this.pool = pool;
	}

	public void start() {
		// A second start while the timer runs is ignored, so only one timer exists.
		if (timer != null) return;
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sweep();
			}
		}, 0, SWEEP_INTERVAL_MS);
	}

	private void sweep() {
		for (String key : pool.getKeys()) {
			if (pool.get(key).isExpired()) {
				pool.remove(key);
			}
		}
	}
	
	public void stop() {
		if (timer != null) timer.cancel();
		timer = null;
	}
}
