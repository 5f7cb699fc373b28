/*
 * Declares a stream that reads bytes, transforms blocks with an authenticated-data range, and
 * takes a key, handler and strict flag.
 */
package DortaVio;

interface BlockStream {
  int read(byte[] target, int offset, int length) throws AeadTagException;
  void transformBlocks(byte[] data, int offset, int length, int authDataOffset, int authDataLength) throws AeadTagException;
  
  void setKeyBytes(byte[] value); 

  void setHandler(AeadTagException handler);
  
  void reset();
  
  void setStrict(boolean failIfWeak);
  
  void close();
}
