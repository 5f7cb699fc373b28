package DortaVio;

/**
 * Growable slice of bytes: a byte array of which the first length() bytes are in use.
 */
class ByteSlice {
  private byte[] data = new byte[0];
  private int length = 0;

  public ByteSlice() {
  }

  /** Replaces the content with the first length bytes of value. */
  public void assign(byte[] value, int length) {
    this.data = new byte[length];
    System.arraycopy(value, 0, this.data, 0, length);
    this.length = length;
  }

  /** Replaces the content with the first length bytes of value. */
  public void set(byte[] value, int length) {
    assign(value, length);
  }

  /** Replaces the content with value. */
  public void set(byte[] value) {
    assign(value, value.length);
  }

  /** Appends value. */
  public void append(byte[] value) {
    int need = length + value.length;
    if (need > data.length) {
      byte[] next = new byte[Math.max(need, data.length * 2)];
      System.arraycopy(data, 0, next, 0, length);
      data = next;
    }
    System.arraycopy(value, 0, data, length, value.length);
    length = need;
  }

  public int length() {
    return length;
  }

  /** The underlying array; only the first length() bytes are in use. */
  public byte[] getBytes() {
    return data;
  }

  /** A copy of the bytes in use. */
  public byte[] toArray() {
    byte[] out = new byte[length];
    System.arraycopy(data, 0, out, 0, length);
    return out;
  }
}
