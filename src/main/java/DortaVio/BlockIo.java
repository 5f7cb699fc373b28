/*
 * Declares abstract block storage: writes at a long offset, and reads that return a long.
 */
package DortaVio;

abstract class BlockIo {
  public abstract void write(long offset, byte[] data, int ns, int size);

  public abstract long read(byte[] data, int ns, int size);

}
