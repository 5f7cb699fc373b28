/*
 * Encodes and parses a tag-0x30 element that holds a header field and then an integer field.
 * writeTo wraps both encodings in the tag, and parseNext reads them in the same order, returning
 * early while either field is unfinished.
 */
package DortaVio;

class HeaderBodyCodec extends AsnElement {

  AsnHeaderField header = new AsnHeaderField();
  IntegerField body = new IntegerField();

  public HeaderBodyCodec() {
    tag = 0x30;
  }

  @Override
  public void writeTo(AsnOutput output) throws CipherStateException {
    //header
    AsnOutput out = new AsnOutput();
    header.writeTo(out);
    body.writeTo(out);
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
    return finishParse(data, i);
  }
}
