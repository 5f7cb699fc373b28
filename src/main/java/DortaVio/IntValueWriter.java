/*
 * Writes its value, which starts at 2, as an integer under tag.
 */
package DortaVio;

class IntValueWriter extends ValueWriterBase
{

  public IntValueWriter()
  {
    value = 2;
  }

  @Override
  public void write(BinaryOutput w) throws CipherStateException
  {
    w.writeInt(tag, value);
  }

}
