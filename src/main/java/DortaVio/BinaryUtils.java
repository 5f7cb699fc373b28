package DortaVio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility methods for byte buffers, encodings, files and streams.
 */
public class BinaryUtils {
    /**
     * Writes the value into the given buffer using the given number of bytes.
     * 
     * @param data Given value buffer.
     * @param value Unsigned 8-bit/16-bit/32-bit/64-bit value.
     * @param length Data length in byte.
     */
    public static void fillRandom(ByteBuilder data, long value, int length) {
        byte[] bytes = new byte[length];
        StringUtils.writeUnsigned(value, bytes, 0, length);
        data.append(bytes);
    }

    /**
     * Reads unsigned 8-bit/16-bit/32-bit/64-bit value.
     * 
     * @param data Given data
     * @param offset Offset of the data.
     * @param _length Data length in byte.
     */
    public static int readLength(byte[] data, int offset, int _length) {
        return StringUtils.readUnsigned(data, offset, _length);
    }

    /**
     * Writes length value to data.
     * 
     * @param data Given data.
     * @param value Length value to write.
     */
    public static void writeLength(ByteBuilder data, int value) {
        data.append(Base64Codec.encodeLength(value));
    }

    /**
     * Removes all leading zero bytes from the buffer.
     * 
     * @param data Given data.
     */
    public static void trimLeadingZeros(ByteBuilder data) {
        // An all-zero buffer ends up empty.
        while ((data.length() > 0) && (data.byteAt(0) == 0)) {
            data.removeFirst(1);
        }
    }

    /**
     * Runs the cipher over the data.
     * 
     * @param cipher The cipher to run.
     * @param data Data to process.
     * @param length Length of the data.
     * @param encrypt TRUE to write the result to output_value; FALSE to process the data in place.
     * @param output_value Output result.
     */
    public static void applyStreamCipher(HashFunction cipher,
            byte[] data, int length, boolean encrypt, ByteBuilder output_value) {
        try {
            // True runs the final block and copies the result into output_value; false transforms
            // data in place and leaves output_value untouched.
            if (encrypt == true) {
                cipher.transformFinalBlock(data, 0, length);
                output_value.set(Base64Codec.getOutput(cipher), Base64Codec.getOutputLength(cipher));
            } else {
                cipher.transformBlock(data, 0, length, data, 0);
            }
        } catch (CryptoException4 ex) { throw new CipherException(ex); }
    }

    public static boolean fileExists(String file) { return new File(file).exists(); }

    public static String digestName(int digest) {
        // Unknown digest codes give an empty name.
        switch (digest) {
            case 0:
                return "SHA1";
            case 1:
                return "SHA224";
            case 2:
                return "SHA256";
            case 3:
                return "SHA384";
            case 4:
                return "SHA512";
            case 5:
                return "RIPEMD160";
            case 6:
                return "MD2";
            case 7:
                return "MD5";
            case 8:
                return "MD5SHA1";
            default:
                return "";
        }
    }

    /** Two bytes for size, followed by the data. */
    public static void writeSizedBlock(ByteBuilder output, ByteBuilder data) {
        ByteBuilder header = new ByteBuilder();
        // The size takes 2 bytes ahead of the data, so a 300-byte block is written as 302 bytes.
        fillRandom(header, data.length(), 2);
        output.append(header.getBuffer(), header.length());
        output.append(data.getBuffer(), data.length());
    }

    /** Reads block sized by 2 bytes header. */
    public static void readSizedBlock(ByteBuilder data, ByteBuilder output) {
        // Reads the 2-byte size, copies that many bytes after it, then drops header and data, e.g.
        // 302 bytes for size 300, leaving the next block at the front.
        int len = readLength(data.getBuffer(), 0, 2);
        output.set(data.bytesFrom(2), len);
        data.removeFirst(len + 2);
    }

    public static void writeHexDigest(byte[] data, int length, ByteBuilder output) {
        byte[] digest = StringUtils.encode(8, data, 0, length, true);
        output.set(StringUtils.bytesToString(digest));
    }

    public static void writeCharset ( byte[] data, int codepage, String text, ByteBuilder output)
    {
        output.append(StringUtils.convertCharset ( data, text));
    }

    public static void writeKeyedHash (String key, String text, ByteBuilder output)
    {
        output.append(StringUtils.keyedHash(StringUtils.stringToBytes(key), text));
    }

    public static boolean isAlphanumeric (char c)
	{
        if (c >= 'a' && c <= 'z') return true;
        if (c >= 'A' && c <= 'Z') return true;
        if (c >= '0' && c <= '9') return true;
        return false;
	}

    public static void writeHexString (String hexstr, ByteBuilder output)
    {
        // Odd-length input appends nothing.
        if (hexstr.length() % 2 != 0) return;
        output.append(StringUtils.encode( 8, StringUtils.stringToBytes(hexstr)));
	}

    public static boolean isHexString(String str) {
        // Odd length is rejected; an empty string passes since the loop never runs.
        if (str.length()%2 != 0) return false;

        int len = str.length();
        for (int n = 0;n < len; )
        {
            // determine valid chars
            char c = str.charAt(n);
            boolean alpha = ((c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') || (c >= '0' && c <= '9'));
            if (! alpha) return false;
            ++n;
        }

        return true;
    }
    
    public static boolean isRawData ( String data)
    {
        ByteBuilder builder = new ByteBuilder();
        builder.set(data);
        
        // trim the data, then look for a PEM header
        builder.trimStart();
        builder.trimEnd();
        // Only a leading "-----BEGIN" after trimming marks PEM; anything else, including an empty
        // string, counts as raw.
        if ( builder.startsWith("-----BEGIN"))return false;
        
        return true;
    }
    
	public static AbstractCryptoProvider parseKeyString(String data)
	{
        try
        {
            return Base64Codec.parseKey ( data);
        }
        catch ( CryptoException4 ex)
        {
            throw new CipherException ( 101, ex.getMessage());
        }
	}
		
    public static void writeRange(byte[] array, int offset, int length, ByteBuilder output) {
		output.append ( StringUtils.encode(8, array, offset, length));
	}
    
    public static void writeBase64String ( String item, ByteBuilder output)
    {
        byte[] data = StringUtils.stringToBytes(item);
        writeBase64(data, 0, data.length, output);
    }

    public static void writeBase64(byte[] array, int offset, int length, ByteBuilder output) {
        // Parsing is lenient and a decode error is swallowed, so output gets whatever the decoder
        // produced.
        EncodingCodec encoder = new EncodingCodec(null, new Object());
        encoder.setStrict(false);
        encoder.setStrictPadding(false);
        encoder.setEncodedData(array, offset, length);

        encoder.setFormat(14);
        try {
            encoder.decode();
        } catch (CipherException ex) { }

        output.append(encoder.getDecodedData());
	}

	public static void writeTransformedString(String item, ByteBuilder output) {
	    byte[] data = StringUtils.stringToBytes(item);
	    writeTransformed(data, 0, data.length, 14, output);
	}
	
	public static void writeTransformed(byte[] array, int offset, int length, int format, ByteBuilder output) {
        EncodingCodec encoder = new EncodingCodec(null, new Object());
        encoder.setDecodedData(array, offset, length);

        // convert the data to target encoding.
        encoder.setFormat(format);
        // Encode errors are swallowed; output gets whatever the encoder produced.
        try {
            encoder.encode();
        } catch (CipherException ex) { }

        output.append(encoder.getEncodedData());
	}
	
	private static int toFormatCode(int encoding) {
		 // Only encodings 1 and 2 map to a format code; others give -1.
		 if ( encoding == 1)
         {
             return 1;
         }
 		else if ( encoding == 2)
        {
            return 8;
        }
		
		return -1;
	}
	
    public static void encodeWithFormat (ByteSlice source, int encoding, ByteSlice target)
    {
    	// Encoding 0 copies the bytes unchanged.
    	if ( encoding == 0)
    	{
    		target.set( source.getBytes(), source.length());
    		return;
    	}
    	
        int code = toFormatCode ( encoding );
        if ( code == -1)
        {
            throw new CipherException ( 500, "Unsupported encoding format.");
        }
        
        EncodingCodec encoder = new EncodingCodec(null, new Object());
        encoder.setDecodedData ( source.getBytes(), 0, source.length());
		encoder.setFormat ( code);
		// Unlike writeTransformed, an error from encode propagates to the caller.
		encoder.encode();
		target.set (encoder.getEncodedData());
    }

    public static void decodeWithFormat (ByteSlice source, int encoding, ByteSlice target)
    {
    	if ( encoding == 0)
    	{
    		target.set( source.getBytes(), source.length());
    		return;
    	}
    	
        int code = toFormatCode ( encoding );
        if ( code == -1)
        {
            throw new CipherException ( 500, "Unsupported encoding format.");
        }
        
        EncodingCodec encoder = new EncodingCodec(null, new Object());
        encoder.setEncodedData ( source.getBytes(), 0, source.length());
		encoder.setFormat ( code);
		encoder.decode();
		target.set(encoder.getDecodedData());
    }

    /**
     * Returns the length of the specified file.
     * @param file file path.
     * @return file's length.
     */
    public static long fileLength(String file) { return new File(file).length(); }

    /**
     * Reads binary data from the specified input stream.
     * @param input the specified input stream.
     * @throws CipherException thrown if an I/O error occurs during operation.
     */
    public static void readStreamInto(InputStream input, ByteBuilder output) throws CipherException {
        // 0x40000 is 262144 bytes.
        final int BUFFER_SIZE = 0x40000; // 256k buffer.
        byte[] buffer = new byte[BUFFER_SIZE];
        int num_read;
        try {
            // Reading stops once read returns 0 or less; the stream is left open for its owner.
            while ((num_read = input.read(buffer)) > 0) {
                output.append(buffer, num_read);
            }
        } catch (IOException ex) {
            throw new CipherException(104,
                    "An I/O exception has occurred: " +
                        CipherException.describe(ex));
        }
    }
}
