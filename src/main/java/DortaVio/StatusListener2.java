package DortaVio;

/**
 * Callback interface for status updates.
 */
public interface StatusListener2 {
  /**
   * Called with status information.
   *
   * @param pct Numeric status value.
   * @param msg Status message.
   */
  void onStatus(int pct, String msg);
}
