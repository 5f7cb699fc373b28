package DortaVio;

/**
 * Helpers of the encrypted data packets: the symmetric ciphers of ByteFormatter, error messages,
 * random header octets, copies and hex text.
 */
class CryptoUtils
{
    /** Error code: no data to read. */
    public static final int ERROR_NO_DATA = 113;
    /** Error code: the data could not be encrypted. */
    public static final int ERROR_ENCRYPT = 123;

    /** The cipher of a symmetric algorithm id (RFC 4880, 9.2). */
    public static PgpCipher createCipherFactory(int algorithm)
    {
        return ByteFormatter.createCipher((byte) algorithm);
    }

    /** Sets the mode: 1 CBC, 2 ECB, 3 OFB, 4 CFB. */
    public static void setCipherMode(PgpCipher cipher, int mode)
    {
        ByteFormatter.setMode(cipher, mode);
    }

    /** Sets the padding: 1 none, 2 PKCS#7. */
    public static void setPaddingMode(PgpCipher cipher, int padding)
    {
        ByteFormatter.setPadding(cipher, padding);
    }

    public static int getBlockSizeBits(PgpCipher cipher)
    {
        return ByteFormatter.getBlockSize(cipher);
    }

    public static String getErrorMessage(int code)
    {
        switch (code)
        {
            case ERROR_NO_DATA: return "No data to read.";
            case ERROR_ENCRYPT: return "Cannot encrypt the data.";
            default: return ByteFormatter.getErrorMessage(code);
        }
    }

    public static int min(int a, int b)
    {
        return Math.min(a, b);
    }

    public static void copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length)
    {
        ByteArrays.copy(source, sourceOffset, target, targetOffset, length);
    }

    /** Appends count random octets to the buffer. */
    public static void fillRandom(ByteArrayBuffer buffer, int count)
    {
        buffer.append(DigestUtil.randomBytes(count));
    }

    /** Appends the first length octets of the array as hex digits. */
    public static void appendHex(byte[] data, int length, CryptoStream.Info out)
    {
        if (data == null)
        {
            return;
        }
        for (int i = 0; i < length && i < data.length; i++)
        {
            out.append(ByteFormatter.toHex(data[i]));
        }
    }
}
