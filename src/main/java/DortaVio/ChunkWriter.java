package DortaVio;

/** An interface for writing chunks of bytes and logging events. */
public interface ChunkWriter {

  /**
   * Appends a chunk of bytes.
   *
   * @param id A name for the data.
   * @param data Contains the bytes.
   * @param offset The zero-based offset of the first byte.
   * @param length The number of bytes.
   */
  public void appendBytes(String id, byte[] data, int offset, int length);

  /**
   * Reports whether the writer has been closed.
   *
   * @return The closed state.
   */
  public boolean isClosed();

  /**
   * Returns a count kept by the writer.
   *
   * @return The count.
   */
  public int getCount();

  /** Writes a message into the log. */
  public void logEvent(int severity, String message, String note);

  /**
   * Writes a chunk of bytes.
   *
   * @param id A name for the data.
   * @param data Contains the bytes.
   * @param offset The zero-based offset of the first byte.
   * @param length The number of bytes.
   */
  public void writeBytes(String id, byte[] data, int offset, int length);
}
