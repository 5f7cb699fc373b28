/*
 * Encodes a list of extension entries: each entry is written into a separate buffer, writeTag is
 * applied with tag 48, and the bytes are then copied to the sink.
 */
package DortaVio;

class ExtensionsEncoder extends ListEncoder {

  public ExtensionsEncoder() {
    tagNumber = 48;
  }

  @Override
  public void encode(DataWriter sink) throws AeadTagException {
    DataWriter listBuffer = new DataWriter();

    for (int i = 0; i < items.size(); i++) {
      // A single item that is not an ExtensionEntry stops encoding with code 222, before anything
      // reaches the sink.
      if (!(items.get(i) instanceof ExtensionEntry)) {
        throw new AeadTagException(222, "Type validation error in Extensions.");
      }

      ((ExtensionEntry) items.get(i)).encode(listBuffer);
    }

    listBuffer.writeTag(tagNumber);

    sink.writeBytes(listBuffer.toByteArray());
  }

  @Override
  protected AsnParser newItem() {
    return new ExtensionEntry();
  }
}
