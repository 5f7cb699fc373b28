package DortaVio;

/**
 * Event sink for connector-level event callbacks.
 */
public interface EventSink2 {
  /**
   * Called with a code and a message.
   * @param code
   * @param message
   */
  void onCode(int code, String message);

  /**
   * onOpen and onClose receive a description of what was opened or closed.
   */
  void onOpen(String desc);

  void onClose(String desc);

  /**
   * Called on a warning condition.
   * @param desc
   */
  void onWarning(String desc);

  /**
   * Called on a error condition.
   * @param desc
   */
  void onError(String desc);

  /**
   * Called on start.
   */
  void onStart();

  /**
   * Called on stop.
   */
  void onStop();
}
