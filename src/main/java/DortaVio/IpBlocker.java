package DortaVio;

import java.util.Hashtable;

/**
 * Blocks an IP address for a while after too many failed logins from it.
 */
final class IpBlocker
{
	static final int MAX_FAILURES = 5;
	static final long WINDOW_MS = 5 * 60 * 1000L;
	static final long BLOCK_MS = 5 * 60 * 1000L;

	private final Hashtable<String, long[]> failures = new Hashtable<String, long[]>();

	/**
	 * Whether connections from the address are blocked now.
	 */
	public synchronized boolean isBlocked(String ip)
	{
		long[] f = failures.get(ip);
		if (f == null || f[2] == 0)
		{
			return false;
		}
		if (System.currentTimeMillis() - f[2] > BLOCK_MS)
		{
			failures.remove(ip);
			return false;
		}
		return true;
	}

	/**
	 * Counts a failed login.
	 *
	 * @return true when the address has just become blocked
	 */
	public synchronized boolean registerFailedLogin(String ip)
	{
		long now = System.currentTimeMillis();
		long[] f = failures.get(ip);
		if (f == null || now - f[1] > WINDOW_MS)
		{
			f = new long[]{0, now, 0};
			failures.put(ip, f);
		}
		f[0]++;
		if (f[2] == 0 && f[0] >= MAX_FAILURES)
		{
			f[2] = now;
			return true;
		}
		return false;
	}
}
