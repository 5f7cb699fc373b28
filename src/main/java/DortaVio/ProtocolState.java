package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Transport of a cache writer: keeps the current session (name, id, key and IV), collects
 * header fields and writes the header and the data to its output. Errors are reported
 * to the owner as warnings.
 */
class ProtocolState {
  private final CacheCallbacks owner;
  private final OutputStream out;
  private int mode = 0;
  private String sessionName = null;
  private int sessionId = 0;
  private String keyId = "";
  private byte[] iv = new byte[0];
  private boolean keySent = false;
  private ByteArrayOutputStream header = new ByteArrayOutputStream();

  /**
   * @param owner receives the events of the transport
   * @param destination the output stream to write to; any other object makes the transport
   *                    collect its output in memory
   */
  public ProtocolState(CacheCallbacks owner, Object destination) {
    this.owner = owner;
    this.out = destination instanceof OutputStream ? (OutputStream) destination : new ByteArrayOutputStream();
  }

  /** Sets the mode: 0 writes, 1 reads. */
  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

  /** True once a session has been set. */
  public boolean hasState() {
    return sessionName != null;
  }

  public String getSessionName() {
    return sessionName == null ? "" : sessionName;
  }

  public void setSessionName(String sessionName) {
    this.sessionName = sessionName;
  }

  public int getSessionId() {
    return sessionId;
  }

  public void setSessionId(int sessionId) {
    this.sessionId = sessionId;
  }

  public void setKeyId(String keyId) {
    this.keyId = keyId == null ? "" : keyId;
    keySent = false;
  }

  public void setIv(byte[] iv) {
    this.iv = iv == null ? new byte[0] : iv;
    keySent = false;
  }

  /** Adds a 4-byte big-endian field to the pending header. */
  public void setHeaderField(int value) {
    header.write(value >>> 24);
    header.write(value >>> 16);
    header.write(value >>> 8);
    header.write(value);
  }

  /** Adds a one-byte flag to the pending header. */
  public void setFlag(boolean value) {
    header.write(value ? 1 : 0);
  }

  /**
   * Writes the pending header (preceded, the first time, by the key id and the IV of the
   * session) and then the data.
   */
  public void write(byte[] data, int offset, int length) {
    try {
      if (!keySent) {
        byte[] key = keyId.getBytes(StandardCharsets.UTF_8);
        writeField(key);
        writeField(iv);
        keySent = true;
      }
      if (header.size() > 0) {
        header.writeTo(out);
        header.reset();
      }
      out.write(data, offset, length);
    }
    catch (IOException e) {
      owner.onWarning(101, "Cannot write to the transport: " + e.getMessage());
    }
  }

  private void writeField(byte[] value) throws IOException {
    int n = value.length;
    out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
    out.write(value);
  }

  public void flush() {
    try {
      out.flush();
    }
    catch (IOException e) {
      owner.onWarning(102, "Cannot flush the transport: " + e.getMessage());
    }
  }

  public void close() {
    try {
      out.close();
      owner.onStatus(0, "Transport closed.");
    }
    catch (IOException e) {
      owner.onWarning(103, "Cannot close the transport: " + e.getMessage());
    }
  }
}
