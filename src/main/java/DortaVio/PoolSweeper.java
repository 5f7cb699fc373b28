package DortaVio;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Closes, now and then, the pooled connections that stayed idle too long.
 */
public class PoolSweeper {
	private Timer timer;

	/** Starts sweeping after a delay, then at every interval (milliseconds), on a daemon thread. */
	public synchronized void start(long delay, long interval) {
		if (timer != null) {
			return;
		}
		timer = new Timer("ConnectionPoolSweeper", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ConnectionPoolManager.shutdown();
			}
		}, delay, interval);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
