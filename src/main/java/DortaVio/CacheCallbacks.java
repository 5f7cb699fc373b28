package DortaVio;

/**
 * Events a protocol transport reports to the object that owns it.
 */
interface CacheCallbacks {

  void onMessage(int severity, String message);

  void onEvent(String session, int id, String value);

  void onData(byte[] buffer, boolean active);

  void onStatus(int code, String message);

  void onWarning(int code, String message);

  void onOpen();

  void onText(String data);

  void onRecord(byte[] value, String key, String type, String name, boolean[] views);
}
