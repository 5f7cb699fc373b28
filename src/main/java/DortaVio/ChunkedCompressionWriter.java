/*
 * Buffers written bytes and sends them out as framed chunks of at most 65536 input bytes. Each
 * chunk is compressed by one ChunkEncoder, created on first use and reset afterwards, into one
 * reused in-memory stream. Callers write the header first, then make any number of writes, then
 * call close, which flushes what is still buffered as a final chunk and closes the target stream.
 */
package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ChunkedCompressionWriter
{
  private OutputStream out = null;
  private PropertyHolder settings = null;
  private ChunkEncoder encoder = null;
  private ByteArrayOutputStream chunkStream = new ByteArrayOutputStream();

  private ByteArrayBuffer2 buffer = new ByteArrayBuffer2();

  public static final byte[] HEADER = { -1, 6, 0, 0, 115, 78, 97, 80, 112, 89 };

  public ChunkedCompressionWriter(OutputStream out, PropertyHolder settings) throws IOException
  {
    this.out = out;
    this.settings = settings;
  }

  public void writeHeader()
    throws IOException
  {
    this.out.write(HEADER, 0, HEADER.length);
  }

  public void write(byte[] bytes, int offset, int len)
    throws IOException
  {
    this.buffer.append(bytes, offset, len);

    // Only whole 64 KiB blocks leave here. Writing 150000 bytes sends two chunks of 65536 and
    // keeps 18928 bytes buffered until a later write or close.
    while (this.buffer.size() >= 65536)
      flushChunk();
  }

  private void flushChunk()
    throws IOException
  {
     byte[] sourceBytes = null;
    if (this.buffer.size() > 65536) {
      sourceBytes = this.buffer.extract(0, 65536);
    }
    else {
      sourceBytes = this.buffer.extractAll();
    }
    ByteArrayOutputStream outputStream = this.chunkStream;
    outputStream.reset();
    if (this.encoder == null) {
      // The encoder is sized from the first chunk's length and reused for every later chunk.
      this.encoder = new ChunkEncoder(outputStream, this.settings, sourceBytes.length);
    }
    else
    {
      this.encoder.reset();
    }

    this.encoder.beginChunk();
    this.encoder.write(sourceBytes, 0, sourceBytes.length);

     byte[] compressed = outputStream.toByteArray();

    // chunk: type 0, 3-byte little-endian length, 4-byte little-endian checksum, data
    this.out.write(0);
    // The length field counts the 4 checksum bytes plus the compressed data. For 1000 compressed
    // bytes it is 1004 (0x3EC), written as 0xEC, 0x03, 0x00.
    int length = 4 + compressed.length;
    this.out.write(length & 0xFF);
    this.out.write(length >> 8 & 0xFF);
    this.out.write(length >> 16 & 0xFF);

     // The checksum is read from the encoder after the chunk's data has passed through it, so it
     // covers this chunk only.
     long crc = this.encoder.getChecksum();
    this.out.write((int)(crc & 0xFF));
    this.out.write((int)(crc >> 8 & 0xFF));
    this.out.write((int)(crc >> 16 & 0xFF));
    this.out.write((int)(crc >> 24 & 0xFF));

    this.out.write(compressed);
  }

  public void close()
    throws IOException
  {
    // Close must be called to emit the bytes that never filled a whole block.
    flushChunk();
    this.out.close();
  }
}
