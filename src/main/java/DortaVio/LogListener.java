/*
 * Callbacks for info, warning, event, error and debug messages; only onEvent also takes a numeric
 * type.
 */
package DortaVio;

public interface LogListener 
{
    public void onInfo(String message);
    public void onWarning(String message);
    public void onEvent(int type, String message);
    public void onError(String message);
    public void onDebug(String message);
}
