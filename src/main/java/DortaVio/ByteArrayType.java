package DortaVio;

class ByteArrayType extends ByteSequenceBase
{
  
  public ByteArrayType ()
  {
    super ();
    
    init (21, 4, false); // 0x0015
    level = 3;
  }

  @Override
  public String toString ()
  {
    super.toString ();
    
    byte[] array = getBytes();
            
    for (int i=0;i<getLength();i++)
    {
      text.append (", ");
      text.append (ByteFormatter.toHex (array[i]));
    }
    
    return text.getText();
  }
}
