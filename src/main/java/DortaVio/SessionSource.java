package DortaVio;

/**
 * The session a cache writer writes for: its name and id, its key, and the receiver
 * of the complete chunks read back.
 */
interface SessionSource {

  String getSessionName();

  int getSessionId();

  /** Identifier of the key of the session. */
  String getKeyId();

  /** Initialization vector of the session. */
  byte[] getIv();

  /** Largest packet the session accepts. */
  int getMaxLength();

  /** Called with each complete chunk received for a table and position. */
  void onChunk(byte[] data, String table, int position);
}
