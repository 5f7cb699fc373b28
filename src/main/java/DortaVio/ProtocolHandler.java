package DortaVio;

/**
 *
 * This interface receives protocol messages and data.
 *
 */
public interface ProtocolHandler extends ProtocolEvents {
  /**
   * Receives a general message.
   *
   * @param severity The severity of the message.
   * @param message The message.
   */
  public void handleMessage(int severity, String message);


  /**
   * Receives an event.
   *
   * @param registers
   * @param position
   * @param data
   */
  public void handleEvent(String registers, int position, String data);


  /**
   * Receives a status.
   *
   * @param position
   * @param data
   */
  public void handleStatus(int position, String data);


  /**
   * Receives a warning.
   *
   * @param severity The severity of the warning.
   * @param message The message describing the warning.
   */
  public void handleWarning(int severity, String message);


  /**
   * Receives a field.
   *
   * @param type
   * @param process
   */
  public void handleField(String type, String process);


  /**
   * Receives a set of flags.
   *
   * @param type
   * @param data
   */
  public void handleFlags(String type, boolean[] data);


  /**
   * Receives a record.
   */
  public void handleRecord(String operation, String type, String process, String section,
    final String prefix, boolean realtime
  );


  /**
   * Receives a tagged value.
   *
   * @param type
   * @param position
   * @param data
   */
  public void handleTagged(final String type, int position, final String data);
  
  
  /**
   * Receives a detail message.
   *
   * @param code
   * @param type
   * @param series
   */
  public void handleDetail(int code, String type, String series);
  
  
  /**
   * Receives a code.
   *
   * @param code
   */
  public void handleCode(int code);
  
  
  /**
   * Receives a block of data.
   *
   * @param type
   * @param definition
   * @param tokens
   * @param select
   */
  public void handleBlock(int type, long definition, int tokens,
    final byte[] select);
  
  
  /**
   * Receives a count.
   *
   * @param code
   */
  public void handleCount(int code);
}
