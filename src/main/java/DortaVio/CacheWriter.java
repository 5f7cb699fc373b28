package DortaVio;

import java.util.Hashtable;

/**
 * This class implements the protocol state machine.
 *
 */
class CacheWriter implements CacheCallbacks {
  private SessionSource settings = null;
  private ErrorListener listener = null;
  private ProtocolState transport = null;
  private Hashtable bufferMap = new Hashtable();
  private boolean active = false;


  /**
   * Initializes the object.
   *
   * @param writer
   * @param meta
   * @param settings
   */
  public CacheWriter(final Object writer,
    final Object meta, SessionSource settings) {
    this.settings = settings;

    // Errors reach a listener only when the writer implements ErrorListener; otherwise notifyError
    // drops them.
    if (writer instanceof ErrorListener)
      listener = (ErrorListener) writer;

    transport = new ProtocolState(this, meta);
  }


  /**
   * Return true if the connection is in active mode.
   *
   * @return
   */
  public boolean isActive() {
    return active;
  }


  /**
   * Set the connection to start
   * or stop receiving data.
   *
   * @param active
   */
  public void setActive(boolean active) {
    // Only a second activation is rejected. Deactivating, or activating from inactive, always
    // succeeds.
    if (isActive() && active)
      throw new CipherStateException(104, "Control is already Active.");

    this.active = active;
    // Every call, in either direction, drops the partial packets buffered for all sessions.
    bufferMap = new Hashtable();
  }


  /**
   * Writes the data, prefixed with its length, to the transport,
   * sending a new header when the session has changed.
   *
   * @param data
   * @param highest
   */
  public void writeData(final byte[] data, int highest)
    throws CipherStateException {
    // Null data or a zero length writes nothing, not even a session header.
    if (data == null || highest == 0)
      return;

    // The packet is a 4-byte length prefix followed by the data, so the count grows by 4. For
    // example, highest 10 writes 14 bytes.
    byte[] buffer = StringUtils.concat(StringUtils.intToBytes(highest), data);
    highest += 4;

    String name = settings.getSessionName();
    int key = settings.getSessionId();

    transport.setMode(0);

    // On a session change the false header goes out under the old name and id, and the true header
    // goes out under the new ones. Swapping these steps would tag both headers with the new
    // session.
    if (transport.hasState()) {
      if (!transport.getSessionName().equals(name)
        || transport.getSessionId() != key
      ) {
        sendHeader(false);
        transport.setSessionName(name);
        transport.setSessionId(key);
        sendHeader(true);
      }
    }
    else {
      // Key id and IV are set only on the first write, before any header exists.
      transport.setKeyId(settings.getKeyId());
      transport.setIv(settings.getIv());
      transport.setSessionName(name);
      transport.setSessionId(key);
      sendHeader(true);
    }

    transport.write(buffer, 0, highest);
  }


  /**
   * Flushes the transport.
   *
   */
  public void flush() {
    transport.flush();
  }


  /**
   * Closes the transport.
   *
   */
  public void disconnect() {
    transport.close();
  }


  /**
   * Writes the session header to the transport.
   *
   * @param operation
   */
  private void sendHeader(boolean operation) {
    transport.setHeaderField(60);
    transport.setFlag(operation);
    transport.setHeaderField(settings.getMaxLength());
  }


  /**
   * Buffers the data of a session until a complete
   * length-prefixed packet is received.
   *
   * @param buffer
   * @param table
   * @param position
   */
  private void bufferChunk(final byte[] buffer, String table, int position) {
    // Partial data is kept apart per table and position, so two sessions never mix in one buffer.
    String bufferKey = table + ":" + position;
    ByteArrayBuilder barr = null;

    if (!bufferMap.containsKey(bufferKey)) {
      barr = new ByteArrayBuilder();
      NetworkUtils.mapPut(bufferMap, bufferKey, barr);
    }
    else {
      barr = (ByteArrayBuilder) NetworkUtils.mapGet(bufferMap, bufferKey);
    }

    barr.append(buffer);
    // The first 4 buffered bytes give the payload length. With a prefix of 10, delivery waits for
    // 14 bytes and passes bytes 4 to 13. At most one packet is delivered per call, and the surplus
    // stays buffered.
    int endpos = StringUtils.readUnsigned(barr.toByteArray(), 0, 4);

    if (barr.length() >= endpos + 4) {
      settings.onChunk(barr.subArray(4, endpos + 4), table, position);
      barr.removeRange(0, endpos + 4);
    }
  }


  public void onMessage(int severity, String message) {
  }


  public void onEvent(String session, int id, String value) {
  }


  /**
   * Buffers the received data for the current session.
   *
   * @param buffer
   * @param active
   */
  public void onData(final byte[] buffer, boolean active) {
    // Data is keyed by the transport's current session; the active flag is ignored.
    bufferChunk(buffer, transport.getSessionName(), transport.getSessionId());
  }


  public void onStatus(int code, String message) {
  }


  /**
   * Forwards the warning to the error listener.
   *
   * @param code
   * @param message
   */
  public void onWarning(int code, String message) {
    notifyError(code, message);
  }


  public void onOpen() {
  }


  public void onText(String data) {
  }


  public void onRecord(final byte[] value,
    final String key, final String type, final String name,
    final boolean[] views
  ) {
  }


  /**
   * Invokes the onError method on the listener
   * interface.
   *
   * @param severity
   * @param message
   */
  public void notifyError(int severity, String message) {
    if (listener != null)
      listener.onError(severity, message);
  }
}
