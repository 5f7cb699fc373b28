package DortaVio;

/**
 * Interface used to write arrays of bytes.
 *
 */
public interface ByteWriter {
  /**
   * Writes bytes.
   * @param buffer Array of bytes to write.
   * @param startIndex Zero-based offset within the buffer of the first
   * byte to write.
   * @param count The number of bytes to write.
   */
  public void writeBytes(byte[] buffer, int startIndex, int count);
}
