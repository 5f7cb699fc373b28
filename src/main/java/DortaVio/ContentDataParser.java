package DortaVio;

/**
 * 
 *         <p>
 *         Parses and encodes an ASN.1 SEQUENCE holding a typed content value
 *         and an optional SET.
 *         </p>
 */
class ContentDataParser extends BaseHandler
{

  /** The ContentInfo object identifier. */
  SafeBagType contentInfo = new SafeBagType();

  /** The ContentReader object. */
  TaggedField contentReader = new TaggedField(160);

  /** The optional ASN.1 SET in this object. */
  LengthEncoder lengthEncoder = new LengthEncoder();

  /** Indicates, whether the presence of the optional SET has been checked. */
  private boolean firstByteSeen = false;

  /*------------- Constructors --------------*/

  /**
   * Default constructor.
   */
  public ContentDataParser()
  {
    tag = 48;
  }

  /*------------- ASN.1 Tag methods --------------*/

  /*
   * (non-Javadoc)
   * @see
   * DortaVio.BaseHandler#encodeContent(DortaVio.Encoder)
   */
  @Override
  public void encodeContent(Encoder enc) throws CipherException
  {
    Encoder tmpEnc = new Encoder();
    this.contentInfo.encode(tmpEnc);
    this.contentReader.encode(tmpEnc);

    if (this.lengthEncoder.isEnabled())
    {
      this.lengthEncoder.setTag(49);
      this.lengthEncoder.encode(tmpEnc);
    }

    tmpEnc.wrap(tag);
    enc.write(tmpEnc.toByteArray());
  }

  /*
   * (non-Javadoc)
   * @see
   * DortaVio.BaseHandler#decodeContent(byte[], int)
   */
  @Override
  protected int decodeContent(byte[] bytes, int off)
  {
  		int index = off;

    index = this.contentInfo.decode(bytes, index);
    if (!this.contentInfo.complete)
    {
      return index;
    }

    if (this.contentInfo.contentType
    .equals("1.2.840.113549.1.12.10.1.2"))
    {
      index = this.contentReader.decode(bytes, index,
      new ShroudedKeyBag());
      if (!this.contentReader.complete)
      {
        return index;
      }
    }
    else if (this.contentInfo.contentType
    .equals("1.2.840.113549.1.12.10.1.3"))
    {
      index = this.contentReader.decode(bytes, index,
      new ContentDecoder2());
      if (!this.contentReader.complete)
      {
        return index;
      }
    }
    else
    {
      throw new CipherException(224,
      "Unrecognized Content-Type object identifier "
      + this.contentInfo.contentType);
    }

    if (index < bytes.length)
    {
	    if (!this.firstByteSeen)
	    {
	      checkIndefiniteLength(bytes, index);
	    }

			// Decode the optional SET if it is present
    	if (this.lengthEncoder.isEnabled())
    	{
      	index = this.lengthEncoder.decode(bytes, index);
    	}
    }

    return finishDecode(bytes, index);
  }

  /*------------- Private methods --------------*/

  /**
   * Enables the optional SET if the tag at the given position is a SET.
   * @param bytes
   * @param startpos
   */
  private void checkIndefiniteLength(byte[] bytes, int startpos)
  {
    if (peekTag(bytes, startpos) == 49)
    {
      this.lengthEncoder.setEnabled(true);
    }
    else
    {
      this.lengthEncoder.setEnabled(false);
    }

    this.firstByteSeen = true;
  }

}
