/*
 * Adds to BaseListener callbacks for messages with an SQL state, notices, log lines, status,
 * progress and plain codes.
 */
package DortaVio;

public interface StatusListener extends BaseListener
{
    public void onMessage(String message, int code, String sqlState);
    public void onNotice(int code, String message);
    public void onLog(int code, String message);
    public void onStatus(int status);
    public void onProgress(int p, long c, int t);
    public void onCode(int code);
}
