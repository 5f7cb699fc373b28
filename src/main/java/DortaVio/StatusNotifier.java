package DortaVio;

/**
 * Receives the status notifications of a component's engine.
 */
public interface StatusNotifier {

  void notifyListener(int statusCode, String description);
}
