/*
 * Preset of ByteSequenceBase: it calls configure(3, 6, false) and then sets level to 3.
 */
package DortaVio;

class BufferedTransferConfig extends ByteSequenceBase
{
  public BufferedTransferConfig()
  {
    configure(3, 6, false);
    this.level = 3;
  }
}
