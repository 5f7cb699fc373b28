/*
 * Encodes and decodes a tag-48 structure made of a version value, eight integer fields and an
 * optional element tagged 0xa0. The parts are written and read in that fixed order.
 */
package DortaVio;

class FrameCodec extends AsnElement
{
	VersionInteger header = new VersionInteger();
    IntValueWriter field2     = new IntValueWriter();
    IntValueWriter field3     = new IntValueWriter();
    IntValueWriter field4     = new IntValueWriter();
    IntValueWriter field5     = new IntValueWriter();
    IntValueWriter field6     = new IntValueWriter();
    IntValueWriter field7     = new IntValueWriter();
    IntValueWriter field8     = new IntValueWriter();
    IntValueWriter field9    = new IntValueWriter();
    OptionalElement padding  = new OptionalElement();  // optional element with tag 0xa0
    /**
     * Set after the first look past field9, so only the first decode on an instance decides
     * whether the optional element is present.
     */
    private boolean firstByteChecked = false;

  public FrameCodec()
  {
    super();
    tag = 48;
  }

  @Override
  public void writeTo(DerBuffer out)
    throws CipherStateException
  {
        DerBuffer encoded = new DerBuffer();

	header.writeTo(encoded);

	field2.writeTo(encoded);

	field3.writeTo(encoded);

	field4.writeTo(encoded);

	field5.writeTo(encoded);

	field6.writeTo(encoded);

	field7.writeTo(encoded);

	field8.writeTo(encoded);

	field9.writeTo(encoded);

	// The tag is set just before writing, so the optional element always goes out as 0xa0.
	if (padding.isPresent())
	{
	  padding.setTag(0xa0);
	  padding.writeTo(encoded);
	}

	encoded.wrap(tag);
	out.write(encoded.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] b, int pos)
  {
	pos = header.decode(b, pos);

	// Each field must fully decode before the next one is read; otherwise the position reached so
	// far is returned without endDecode.
	if (!header.decoded) return pos;

	pos = field2.decode(b, pos);

	if (!field2.decoded) return pos;

	pos = field3.decode(b, pos);

	if (!field3.decoded) return pos;

	pos = field4.decode(b, pos);

	if (!field4.decoded) return pos;

	pos = field5.decode(b, pos);

	if (!field5.decoded) return pos;

	pos = field6.decode(b, pos);

	if (!field6.decoded) return pos;

	pos = field7.decode(b, pos);

	if (!field7.decoded) return pos;

	pos = field8.decode(b, pos);

	if (!field8.decoded) return pos;

	pos = field9.decode(b, pos);

	if (!field9.decoded) return pos;

	if (!firstByteChecked)
	{
      // At the end of the input there is no optional element, so decoding finishes and the check
      // is left undone for a later decode.
      if (pos >= b.length) return endDecode(b, pos);

		checkFirstByte(b, pos);
	}

	if (padding.isPresent())
	{
	  pos = padding.decode(b, pos);
	}

	return endDecode(b, pos);
  }

  private void checkFirstByte(byte[] b, int pos)
  {
    if (peekTag(b, pos) == 0xa0)
      padding.setPresent(true);

    firstByteChecked = true;
  }
}
