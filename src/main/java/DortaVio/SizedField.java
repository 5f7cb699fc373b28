package DortaVio;

/**
 * Record field followed by a nested sequence.
 *
 */
class SizedField extends BaseSequence
{
  BaseSequence next;

  {
    next = null;
  }

  public SizedField()
  {
    super();
    flags = 160;
  }
  
  public SizedField (int flags)
  {
    super();
    this.flags = flags;
  }

  @Override
  public void write (BinaryWriter2 wtr) throws ByteIoException
  {
    BinaryWriter2 fWtr = new BinaryWriter2 ();
    next.write (fWtr);
    fWtr.writeInt (flags);
    
    wtr.writeBytes (fWtr.toByteArray());
  }

  @Override
  public int read (byte[] data, int offset) throws ByteIoException
  {
    if (complete) return offset;

    offset = super.read (data, offset);

    if (next == null)
    {
      next = new BaseSequence ();
    }

    int p = next.read (data, offset);

    if (!next.complete)
    {
      return p;
    }

    return readTail (data, p);
  }
  
  /**
   * Reads the field, using the given sequence as the nested field when none is set yet.
   * 
   * @param data
   * @param offset
   * @param nxt
   * @throws ByteIoException
   */
  public int readWith (byte[] data, int offset, BaseSequence nxt) throws ByteIoException
  {
    offset = super.read (data, offset);

    if (this.next == null)
    {
      this.next = nxt;
    }

    int p = this.next.read (data, offset);

    if (!this.next.complete)
    {
      return p;
    }

    return readTail (data, p);
  }

  @Override
  protected int readBody (byte[] data, int offset)
  {
    return offset;
  }
}
