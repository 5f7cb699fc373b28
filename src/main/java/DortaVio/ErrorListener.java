package DortaVio;

/**
 * Receives the errors reported by a component.
 */
interface ErrorListener {

  void onError(int severity, String message);
}
