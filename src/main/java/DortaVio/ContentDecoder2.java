/*
 * Encodes and decodes a tag-48 structure holding an object identifier followed by a 0xa0-tagged
 * payload. Decoding accepts only one identifier value and throws CipherException 224 for any
 * other.
 */
package DortaVio;

class ContentDecoder2 extends BaseHandler
{
  ObjectIdField headerCodec   = new ObjectIdField();
  TaggedField payloadCodec  = new TaggedField(0x00a0);

  public ContentDecoder2()
  {
    super();
    tag = 48;
  }

  @Override
  public void writeTo(Encoder encoder)
    throws CipherException
  {
    Encoder encoded = new Encoder();
    headerCodec.writeTo(encoded);
    payloadCodec.writeTo(encoded);
    encoded.wrap(tag);
    encoder.write(encoded.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] b, int pos)
  {
    pos = headerCodec.decode(b, pos);

    // After a partial decode the current position is returned without reading the payload.
    if (!headerCodec.decoded) return pos;

    Object oid = null;

    if (headerCodec.value.equals("1.2.840.113549.1.9.22.1"))
    {
      pos = payloadCodec.decode(b, pos, new PayloadElement());

      if (!payloadCodec.decoded) return pos;
    }
    else
    {
      throw new CipherException(224, "Unrecognized Content-Type object identifier " + headerCodec.value);
    }
    return endDecode(b, pos);
  }
}
