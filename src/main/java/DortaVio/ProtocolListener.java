/*
 * Callbacks a protocol session raises for status, warnings, errors, single records, record
 * batches, binary blocks and entries. Each passes int codes and string fields whose meaning this
 * interface does not fix.
 */
package DortaVio;

public abstract interface ProtocolListener
  extends Listener
{
  public abstract void onStatus( int paramInt, String paramString);

  public abstract void onWarning( String paramString1,  int paramInt,  String paramString2);

  public abstract void onError( int paramInt,  String paramString);

  public abstract void onRecord(int paramInt1,  String paramString1,  String paramString2,  String paramString3,  String paramString4);

  /**
   * A batch carries its values as one string array, where onRecord passes four separate strings.
   */
  public abstract void onRecords(int paramInt,  String paramString1,  String paramString2,  String paramString3, String[] paramArrayOfString);

  /**
   * A block carries a long, a second int and raw bytes besides the int code and three strings.
   */
  public abstract void onBlock( int paramInt1,  String paramString1,  String paramString2,  String paramString3,  long paramLong,  int paramInt2,  byte[] paramArrayOfByte);

  public abstract void onEntry( int paramInt,  String paramString1,  String paramString2,  String paramString3);
}
