/*
 * Stream writer whose calls all end up in a StreamCore, built over either a RandomAccessFile sink
 * or an OutputStream sink together with the key provider and text argument; it holds no state of
 * its own beyond that delegate.
 */
package DortaVio;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class EncryptingOutputStream
  implements StreamWriter
{
  /**
   * Set by either constructor and never replaced, so all calls act on the same core.
   */
  private StreamCore delegate;
  
  public void writeRecords(Record[] paramArrayOfRecord)
  {
    delegate.writeRecords(paramArrayOfRecord);
  }
  
  @Override
  public void setBoolOption(boolean paramBoolean)
  {
    delegate.setBoolOption(paramBoolean);
  }
  
  @Override
  public void setLongOption(long paramLong)
  {
    delegate.setLongOption(paramLong);
  }
  
  /**
   * Integer options go through CipherSettings2, so the delegate must also be that type.
   */
  @Override
  public void setIntOption(int paramInt)
  {
    ((CipherSettings2)delegate).setIntOption(paramInt);
  }
  
  @Override
  public void setVerbose(boolean paramBoolean)
  {
    // Verbosity goes to the delegate's settings object rather than a delegate method.
    delegate.settings.setVerbose(paramBoolean);
  }
  
  public EncryptingOutputStream(RandomAccessFile paramRandomAccessFile, KeyProvider paramKeyProvider, String paramString)
  {
    this.delegate = new StreamCore(new RandomAccessSink(paramRandomAccessFile), paramKeyProvider, paramString);
  }
  
  public EncryptingOutputStream(OutputStream paramOutputStream, KeyProvider paramKeyProvider, String paramString)
  {
    this.delegate = new StreamCore(new StreamSink(paramOutputStream, null), paramKeyProvider, paramString);
  }
  
  @Override
  public void writeRecord(Record paramRecord)
    throws IOException
  {
    this.delegate.writeRecord(paramRecord);
  }
  
  public void flushBuffer()
    throws IOException
  {
    this.delegate.flushBuffer();
  }
  
  @Override
  public void finishStream()
    throws WriteException, IOException
  {
    this.delegate.finishStream();
  }
  
  @Override
  public void write(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
    throws IOException
  {
    this.delegate.write(paramArrayOfByte, paramInt1, paramInt2);
  }
  
  @Override
  public void write(int paramInt)
    throws IOException
  {
    // A one-byte array keeps only the low 8 bits, e.g. 0x1FF becomes the byte 0xFF, and reuses the
    // array write path.
    byte[] arrayOfByte = new byte[1];
    arrayOfByte[0] = ((byte)paramInt);
    write(arrayOfByte, 0, 1);
  }
  
  @Override
  public void syncStream()
    throws IOException
  {
    this.delegate.syncStream();
  }
  
  @Override
  public void close()
    throws IOException
  {
    this.delegate.close();
  }
  
  @Override
  public void setName(String paramString)
  {
    this.delegate.setName(paramString);
  }
  
  public void flushCache()
    throws IOException
  {
    this.delegate.flushCache();
  }
  
  public void commitWrites()
    throws IOException, WriteException
  {
    this.delegate.commitWrites();
  }
}
