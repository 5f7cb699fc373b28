package DortaVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} wrapper that decrypts the data read
 * from the underlying input stream as needed.
 */
public class DecryptingInputStream extends InputStream
{
    private InputStream source;
    private BaseCipherParams cipher = null;
    private CipherInstance decryptor = null;
    private long remaining = 0; // number of encrypted bytes expected in the input
    private int bufferLength = 0; // number of bytes in the "buffer" array
    private int bufferPos = 0; // offset of the next position, in "buffer"
    private int bytesRead = 0; // number of bytes read from the underlying stream
    private byte[] buffer = null;

    public DecryptingInputStream(InputStream source, byte[] passwordHash, long packedSize) throws IOException, ArchiveException
    {
        try
        {
            // remember the underlying source
            this.source = source;

            // compute the remaining bytes in the input
            remaining = packedSize;

            // read the salt and the header size
            int length = readUShort();
            byte[] salt = new byte[length];
            source.read(salt, 0, salt.length);
            int nCyclePower = readUInt();
            remaining -= 2 + 4 + length + nCyclePower;

            readUShort();
            readUShort();
            int keyBits = readUShort();
            if ((readUShort() & 1) != 1)
            {
               throw new ArchiveException(702, "Not implemented.");
            }

            // read the next part, the data
            length = readUShort();
            byte[] data = new byte[length];
            source.read(data, 0, data.length);
          
            byte[] data16 = new byte[4];
            source.read(data16, 0, data16.length);

            // read the final part
            length = readUShort();
            byte[] mac = new byte[length];
            source.read(mac, 0, mac.length);

            // derive the first key from the password hash
            cipher = CipherFactory.create("aes");
            CipherFactory.init(cipher, 1);
            HashEngine sha256 = new HashEngine();
            sha256.reset();
            sha256.update(passwordHash, 0, passwordHash.length);
            byte[] key = ByteArrays.copyRange(computeHmac(sha256.doFinal()), 0, keyBits / 8);
            decryptor = cipher.createDecryptor(key, salt);
            byte[] data16Extracted = decryptor.decrypt(data, 0, data.length);

            // derive the data key from the salt and the decrypted data
            sha256.reset();
            sha256.updateInto(salt, 0, salt.length, salt, 0);
            sha256.update(data16Extracted, 0, data16Extracted.length - 16);

            byte[] mackey = ByteArrays.copyRange(computeHmac(sha256.doFinal()), 0, keyBits / 8);
            decryptor = cipher.createDecryptor(mackey, salt);
            decryptor.decryptInto(mac, 0, mac.length, mac, 0);

            // the last 4 bytes of the decrypted validation data are the CRC-32 of the rest
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(mac, 0, mac.length - 4);
            if ((int)crc.getValue() != bytesToInt(mac, mac.length - 4, 4))
            {
               throw new ArchiveException(199, "Invalid password.");
            }

         }
         catch (Exception e)
         {
            throw new ArchiveException(199, "Error creating keys.");
         }
    }

    private byte[] computeHmac(byte[] keyBuffer)
    {
       byte[] hmacBytes = new byte[keyBuffer.length * 2];

       try
       {
          // hash of the key XORed into a block of 0x36 bytes
          byte[] innerPadBytes = new byte[64];
          for (int i=0; i<innerPadBytes.length; i++)
          {
             innerPadBytes[i] = 0x36;

             if (i<keyBuffer.length)
             {
                innerPadBytes[i] = (byte)(innerPadBytes[i] ^ keyBuffer[i]);
             }
          }

          HashEngine sha256 = new HashEngine();
          byte[] innerBufferBytes = sha256.hashOf(innerPadBytes);
          System.arraycopy(innerBufferBytes, 0, hmacBytes, 0, innerBufferBytes.length);

          // hash of the key XORed into a block of 0x5C bytes, appended to the first
          byte[] outerPadBytes = new byte[64];
          for(int i=0; i<outerPadBytes.length; i++)
          {
             outerPadBytes[i] = 0x5C;

             if (i<keyBuffer.length)
             {
                outerPadBytes[i] = (byte)(outerPadBytes[i] ^ keyBuffer[i]);
             }
          }

          byte[] outerBufferBytes = sha256.hashOf(outerPadBytes);
          System.arraycopy(outerBufferBytes, 0, hmacBytes, innerBufferBytes.length, outerBufferBytes.length);
       }
       catch (Exception ex)
       {
          throw new ArchiveException(199, "Error creating keys.");
       }

       return hmacBytes;
    }

    private int readUShort() throws IOException
    {
        return readBytesAsInt(2);
    }

    private int readUInt() throws IOException
    {
        return readBytesAsInt(4);
    }

    private int readBytesAsInt(int length) throws IOException
    {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
        {
            int value = source.read();
            if (value == -1) throw new IOException("Could not read from underlying input stream.");
            bytes[i] = (byte)value;
        }

        // convert the little-endian byte array to an integer
        return bytesToInt(bytes, 0, length);
    }

    private int bytesToInt(byte[] bytes, int index, int length) throws IOException
    {
        int value = 0;

        for (int i = length - 1; i >= 0; i--)
        {
            value <<= 8;
            value += (bytes[index + i] & 0xFF);
        }

        return value;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws java.io.IOException
    {
        int i = 0;
        for (i = 0; i < length; i++)
        {
            // fetch the next byte; terminate on end-of-stream
            int value = read();
            if (value == -1) break;

            // copy into the caller's buffer
            buffer[offset + i] = (byte)value;
        }

        // signal end-of-stream when nothing could be read
        if (i == 0 && length > 0) return -1;

        // return the number of bytes read
        return i;
    }

    @Override
    public int read() throws java.io.IOException
    {
        while (bufferPos >= bufferLength)
        {
            // reach for the next buffer of bytes if needed
            bufferPos = 0;
            if (!fillBuffer()) return -1;
        }

        // return the byte at the current offset
        return buffer[bufferPos++] & 0xFF;
    }

    private boolean fillBuffer() throws java.io.IOException
    {
        byte[] packed = new byte[65536];
        int length = source.read(packed, 0, packed.length);
        if (length < 0) return false;

        // keep track of the number of bytes read,
        // so we know when to decrypt the last block
        bytesRead += length;
        if (bytesRead == remaining)
        {
            try
            {
               buffer = decryptor.decrypt(packed, 0, length);
            }
            catch (Exception e)
            {
               throw new ArchiveException(199, "Error decrypting data.");
            }

            bufferLength = buffer.length;
        }
        else
        {
            buffer = new byte[65552];
            try
            {
               bufferLength = decryptor.decryptInto(packed, 0, length, buffer, 0);
            }
            catch (Exception e)
            {
               throw new ArchiveException(199, "Error decrypting data.");
            }
        }

        return true;
    }
}
