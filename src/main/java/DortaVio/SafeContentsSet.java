/*
 * Encodes a list whose items must all be SafeContentsItem. Each item writes into a separate
 * buffer, which is tagged and then copied to w.
 */
package DortaVio;

class SafeContentsSet extends AttributeValueListBase {
  public SafeContentsSet() {
    tag = 0x30;
  }


  @Override
  public void writeContents(AsnWriter w) throws AsnException {
    AsnWriter result = new AsnWriter();

    for (int i = 0; i < items.size(); i++) {
      // Any other entry fails with code 222 before anything reaches w.
      if (!(items.get(i) instanceof SafeContentsItem)) {
        throw new AsnException(222,
            "Type validation error in SafeContents.");
      }

      ((SafeContentsItem)items.get(i)).writeContents(result);
    }

    result.writeTag(tag);
    w.writeBytes(result.toBytes());
  }


  @Override
  protected AsnParser newItem() {
    return new SafeContentsItem();
  }
}
