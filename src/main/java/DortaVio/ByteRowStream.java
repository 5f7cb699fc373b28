package DortaVio;

/**
 * A byte stream that encodes its buffer with codes built from the characters that identify rows.
 */
class ByteRowStream extends BaseByteStream {
  /** The codes built from the row characters. */
  private int[] codes = new int[64];

  /** The number of codes in use. */
  private int codeLength = 10;

  /**
   * Creates an instance of the stream reader.
   * @param brpchars The chars that identify rows.
   */
  ByteRowStream(byte[] brpchars, byte[] buffer, int bufferOffset, int headerLimit, int headerOffset) {
    super(buffer, 16, 16, bufferOffset, headerLimit, headerOffset);
    // The count returned by build always replaces the field's initial 10 before encodeBuffer can
    // use codeLength.
    codeLength = ByteRowCodec.build(brpchars, codes, new int[64]);
    rowMode = true;
    compact = true;
  }

  @Override
  protected void encodeBuffer() throws Exception {
    ByteRowCodec.apply(buffer, codes, codeLength);
  }
}
