package DortaVio;

import java.util.Timer;

/**
 * The daemon timer that runs a session's cache expiry task.
 */
final class CacheTimer extends Timer
{
	public CacheTimer()
	{
		super("RemotingCacheTimer", true);
	}

	/**
	 * Cancels the scheduled tasks and ends the timer thread.
	 */
	public void shutdown()
	{
		cancel();
		purge();
	}
}
