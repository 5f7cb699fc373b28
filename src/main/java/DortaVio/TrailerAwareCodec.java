/*
 * Encodes and parses a tag-0x30 element made of a header field, a body field and an optional
 * trailer. writeTo adds the trailer only when it is marked present, and parseNext peeks once after
 * the body, treating a following 0x30 tag as the trailer.
 */
package DortaVio;

class TrailerAwareCodec extends BaseHandler {

  LeadingField header = new LeadingField();
  BodyField body = new BodyField();
  OptionalField trailer = new OptionalField();

  public TrailerAwareCodec() {
    tag = 0x30;
  }

  private boolean headerRead = false;

  @Override
  public void writeTo(Encoder output) throws CipherException {
    //header
    Encoder out = new Encoder();
    header.writeTo(out);
    body.writeTo(out);
    if (trailer.isPresent()) trailer.writeTo(out);
    //complete
    out.wrap(tag);
    output.write(out.toByteArray());
  }

  @Override
  protected int parseNext(byte[] data, int offset) {
    int i = header.parse(data, offset);
    if (!header.parsed) return i;
    i = body.parse(data, i);
    if (!body.parsed) return i;
    if (!headerRead) {

      // If the body ends exactly at the end of data, detection is skipped and headerRead stays
      // false, so a later call can still detect the trailer.
      if (i >= data.length) return i;
      detectMode(data, i);
    }
    if (trailer.isPresent()) i = trailer.parse(data, i);
    return finishParse(data, i);
  }

  //a following SEQUENCE tag marks the presence of the trailer
  private void detectMode(byte[] data, int start) {
    if (peekTag(data, start) == 0x30) {
      trailer.setPresent(true);
    }
    headerRead = true;
  }
}
