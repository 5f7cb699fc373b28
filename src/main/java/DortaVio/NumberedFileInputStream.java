/*
 * Input stream over one file or over a numbered sequence of files. When the name holds a '?' after
 * its first character, the run of '?' marks is replaced by a zero-padded counter. The stream then
 * moves on to the next file whenever the current one has no bytes available, and it ends when a
 * numbered file cannot be opened. read() and available() both trigger the switch, and the bulk
 * read goes through read() one byte at a time, so callers see one continuous stream. getFileIndex
 * reports how many numbered files were opened.
 */
package DortaVio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class NumberedFileInputStream
  extends InputStream
{
  private InputStream stream;
  private String fileName = "";
  private boolean hasNumberedPattern = false;
  private int fileIndex = 0;

  public NumberedFileInputStream(String paramString)
    throws AeadTagException
  {
    this.fileName = paramString;
    openFile(paramString);
  }

  private void openFile(String paramString) throws AeadTagException
  {
    try {
      if (this.stream != null)
        this.stream.close();
    }
    catch (IOException localIOException1) {
      throw new AeadTagException(304, "Error closing file \"" + paramString + "\".");
    }
    // indexOf > 0 means a name that starts with '?' is opened literally and never treated as
    // numbered.
    if (paramString.indexOf("?") > 0)
    {
      this.hasNumberedPattern = true;

      // the run of '?' characters is replaced by the zero-padded file index
      int i = paramString.indexOf("?");
      int j = 0;
      for (int m = i; (m < paramString.length()) && (paramString.charAt(m) == '?'); m++)
        j++;
      // With "log???.txt" and index 7 this gives "log007.txt". Index 1234 gives "log1234.txt",
      // because padding only adds digits and never cuts them.
      String str = this.fileIndex + "";
      while (j > str.length())
        str = "0" + str;

      paramString = paramString.substring(0, i) + str + paramString.substring(i + j);
      // The index grows after the name is built, so the first numbered file uses 0 and leaves
      // fileIndex at 1.
      this.fileIndex += 1;
    }

    boolean bool = new File(paramString).exists();
    // Only a plain name can reach here with index 0. A missing numbered file skips this check and
    // is handled by the open failure below.
    if ((this.fileIndex == 0) && (!bool)) {
      throw new AeadTagException(4, "File \"" + paramString + "\" does not exist.");
    }

    try
    {
      this.stream = new BufferedInputStream(new FileInputStream(paramString));
    } catch (IOException localIOException2) {
      // A numbered file that cannot be opened ends the sequence. The stream becomes null,
      // numbering stops and the index steps back, so with files 000 and 001 present getFileIndex
      // returns 2. A missing first numbered file gives an empty stream rather than an error.
      if (this.fileIndex > 0) {
        this.stream = null;
        this.hasNumberedPattern = false;
        this.fileIndex -= 1;
      } else {
        throw new AeadTagException(4, "Cannot open file \"" + paramString + "\" for reading.");
      }
    }
  }

  public int read() throws IOException {
    // available() may already have moved to the next file; it is reopened again here only if that
    // file is empty too.
    if ((this.hasNumberedPattern) && (available() == 0)) {
      openFile(this.fileName);
    }
    // A null stream means the sequence has ended, so -1 is reported as end of input.
    return this.stream == null ? -1 : this.stream.read();
  }

  public int read(byte[] paramArrayOfByte) throws IOException {
    return read(paramArrayOfByte, 0, paramArrayOfByte.length);
  }

  public int read(byte[] paramArrayOfByte, int paramInt1, int paramInt2) throws IOException {
    if (paramArrayOfByte == null)
      throw new NullPointerException();
    if ((paramInt1 < 0) || (paramInt1 > paramArrayOfByte.length) || (paramInt2 < 0) || (paramInt1 + paramInt2 > paramArrayOfByte.length) || (paramInt1 + paramInt2 < 0))
    {
      throw new IndexOutOfBoundsException();
    }if (paramInt2 == 0) {
      return 0;
    }
    // An IOException on the first byte propagates. Errors on later bytes end the loop and return
    // the count read so far, e.g. 5 when the sixth read fails.
    int i = read();
    if (i == -1) {
      return -1;
    }
    paramArrayOfByte[paramInt1] = ((byte)i);
    int j = 1;
    try {
      for (; j < paramInt2; j++) {
        i = read();
        if (i == -1) {
          break;
        }
        if (paramArrayOfByte != null)
          paramArrayOfByte[(paramInt1 + j)] = ((byte)i);
      }
    }
    catch (IOException localIOException)
    {
    }
    return j;
  }

  public long skip(long paramLong) throws IOException
  {
    // Skipping works on the current file only and does not cross into the next one.
    return this.stream.skip(paramLong);
  }

  public int available() throws IOException
  {
    // Short-circuiting keeps a null stream from being touched once numbering has stopped.
    if ((this.hasNumberedPattern) && (this.stream.available() == 0)) {
      openFile(this.fileName);
    }
    return this.stream == null ? 0 : this.stream.available();
  }

  public void close() throws IOException
  {
    if (this.stream != null)
      this.stream.close();
  }

  public void mark(int paramInt)
  {
    // Mark and reset apply to the current file only; a switch to the next file opens a new stream
    // without the mark.
    this.stream.mark(paramInt);
  }

  public void reset() throws IOException
  {
    this.stream.reset();
  }

  public boolean markSupported()
  {
    return this.stream.markSupported();
  }

  public int getFileIndex()
  {
    return this.fileIndex;
  }
}
