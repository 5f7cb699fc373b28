package DortaVio;

abstract class BufferCodec
{
  public abstract void writeBlock (long position, byte[]data,int offset,int length);

  public abstract long computeChecksum(byte[] array, int index, int length);
}
