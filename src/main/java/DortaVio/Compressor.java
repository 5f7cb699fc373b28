package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The Compressor class compresses and decompresses data
 * with a deflater and an inflater stream.
 *
 */
class Compressor {
  private ByteArrayOutputStream buffer = null;
  private GrowableByteStream inputSource = null;
  private DeflaterStream deflaterStream = null;
  private InflaterStream inflaterStream = null;
  private int compressionLevel = 4;


  public Compressor() {
  }


  /**
   * Compresses the specified data using the
   * specified compression level.
   *
   * @param data
   */
  public byte[] compress(byte[] data) throws AsnException {
    return compressChunk(data, 0, data.length);
  }


  /**
   * Compresses the specified byte range using the
   * specified compression level.
   *
   * @param data
   * @param offset
   * @param length
   */
  public byte[] compressChunk(byte[] data, int offset, int length) throws AsnException {
    try {
      // The deflater is created once and never finished between calls. Each returned chunk can
      // depend on earlier ones, so chunks must be inflated in order by one stream.
      if (buffer == null) {
        buffer = new ByteArrayOutputStream();
        deflaterStream = new DeflaterStream(buffer);
        // No-wrap mode must match the inflater setting in setInput.
        deflaterStream.setNoWrap(true);
        // The level is read only here. Calling setCompressionLevel after the first compress has no
        // effect.
        deflaterStream.setLevel(compressionLevel);
      }

      deflaterStream.write(data, offset, length);
      deflaterStream.flush();

      byte[] resultData = buffer.toByteArray();

      // Resetting makes each call return only the bytes produced by that call.
      buffer.reset();
      return resultData;
    }
    catch (IOException ex) {
      throw new AsnException(ex);
    }
  }


  /**
   * Decompresses the specified byte range.
   *
   * @param data
   * @param offset
   * @param length
   */
  public byte[] decompress(byte[] data, int offset, int length) throws AsnException {
    // New input is appended to any unread earlier input. Reading stops at the first read returning
    // 0 or less.
    setInput(data, offset, length);
    int bytesRead = -1;
    byte[] buffer = new byte[2000];
    ByteAccumulator resultData = new ByteAccumulator();

    while ((bytesRead = readOutput(buffer, 0, buffer.length)) > 0)
      resultData.write(buffer, 0, bytesRead);

    return resultData.toByteArray();
  }


  /**
   * Add a new compressed byte range to the input buffer.
   *
   * @param data
   * @param offset
   * @param length
   */
  public void setInput(byte[] data, int offset, int length) {
    try {
      if (inputSource == null) {
        // The first range is copied into a new stream, and later ranges are appended to it.
        inputSource = new GrowableByteStream(StringUtils.copyRange(data, offset, length));
        inflaterStream = new InflaterStream(inputSource);
        inflaterStream.setNoWrap(true);
        inflaterStream.setAutoFlush(true);
      }
      else {
        inputSource.write(data, offset, length);
      }

    }
    catch (IOException e) {
      throw new AsnException(e);
    }
  }


  /**
   * Read up to the specified number of bytes from the
   * output buffer.
   *
   * @param buffer
   * @param offset
   * @param length
   * @return
   */
  public int readOutput(byte[] buffer, int offset, int length) {
    try {
      // setInput must have been called first, or inflaterStream is still null.
      return inflaterStream.read(buffer, offset, length);
    }
    catch (IOException ex) {
      throw new AsnException(ex);
    }
  }


  /**
   * Closes the compressor.
   *
   */
  public void close() {
    // Only the streams that were created get closed. The fields are not cleared afterwards.
    try {
      if (deflaterStream != null)
        deflaterStream.close();

      if (inflaterStream != null)
        inflaterStream.close();
    }
    catch (IOException ex) {
      throw new AsnException(ex);
    }
  }


  /**
   * Sets the level of compression.
   *
   * @param level
   */
  public void setCompressionLevel(int level) {
    compressionLevel = level;
  }
}
