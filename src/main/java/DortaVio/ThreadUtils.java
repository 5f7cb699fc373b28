/*
 * Static wrappers over system time, array copying and Object wait/notify; the caller must hold the
 * object's monitor for notifyAllWaiters and waitMillis.
 */
package DortaVio;

class ThreadUtils
{

  static public long currentTimeMillis()
  {
    return System.currentTimeMillis();
  }

  static public void copyBytes(byte[] source, int sourceIndex, byte[] target, int targetIndex, int count)
  {
    System.arraycopy(source, sourceIndex, target, targetIndex, count);
  }

  static public void notifyAllWaiters(Object any)
  {
    any.notifyAll();
  }

  static public void waitMillis(Object any, int millis)
  {
    try
    {
      // An interrupt just ends the wait, and the exception is swallowed.
      any.wait(millis);
    } catch (InterruptedException exception)
    {
    }
  }

}
