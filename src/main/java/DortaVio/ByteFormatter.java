package DortaVio;

/**
 * OpenPGP helpers: symmetric algorithm ids (RFC 4880, 9.2) and their ciphers, error messages,
 * and the text forms of octets.
 */
public class ByteFormatter
{
    /** Error code: malformed packet data. */
    public static final int ERROR_BAD_PACKET = 105;
    /** Error code: unknown packet tag. */
    public static final int ERROR_UNKNOWN_PACKET = 107;
    /** Error code: unsupported packet version. */
    public static final int ERROR_VERSION = 108;
    /** Error code: unsupported algorithm or mode. */
    public static final int ERROR_UNSUPPORTED = 110;
    /** Error code: the session key could not be derived or decrypted. */
    public static final int ERROR_SESSION_KEY = 130;

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** The octet as an unsigned decimal number. */
    public static String formatByte(byte b)
    {
        return Integer.toString(b & 0xFF);
    }

    /** The octet as two hex digits. */
    public static String toHex(byte b)
    {
        return new String(new char[] {HEX[(b >> 4) & 0xF], HEX[b & 0xF]});
    }

    /** Appends the first length octets of the array as hex digits. */
    public static void appendHex(byte[] data, int length, ByteBuilder out)
    {
        if (data == null)
        {
            return;
        }
        for (int i = 0; i < length && i < data.length; i++)
        {
            out.appendText(toHex(data[i]));
        }
    }

    /** Name of a symmetric algorithm id. */
    public static String getAlgorithmName(byte algorithm)
    {
        switch (algorithm)
        {
            case 0: return "Plaintext";
            case 1: return "IDEA";
            case 2: return "TripleDES";
            case 3: return "CAST5";
            case 4: return "Blowfish";
            case 7: return "AES128";
            case 8: return "AES192";
            case 9: return "AES256";
            case 10: return "Twofish";
            default: return "Unknown (" + (algorithm & 0xFF) + ")";
        }
    }

    /** Key length in bytes of a symmetric algorithm id. */
    public static int getKeyLength(byte algorithm)
    {
        switch (algorithm)
        {
            case 1: case 3: case 4: case 7: return 16;
            case 2: case 8: return 24;
            case 9: case 10: return 32;
            default:
                throw new CipherException(ERROR_UNSUPPORTED, "Unsupported symmetric algorithm " + getAlgorithmName(algorithm) + ".");
        }
    }

    /** The cipher of a symmetric algorithm id; those the JDK lacks (IDEA, CAST5, Twofish) are refused. */
    public static PgpCipher createCipher(byte algorithm)
    {
        switch (algorithm)
        {
            case 2: return new PgpCipher("DESede", 64);
            case 4: return new PgpCipher("Blowfish", 64);
            case 7: case 8: case 9: return new PgpCipher("AES", 128);
            default:
                throw new CipherException(ERROR_UNSUPPORTED, "Unsupported symmetric algorithm " + getAlgorithmName(algorithm) + ".");
        }
    }

    public static void setMode(PgpCipher cipher, int mode)
    {
        cipher.setMode(mode);
    }

    public static void setPadding(PgpCipher cipher, int padding)
    {
        cipher.setPadding(padding);
    }

    /** Block size in bits. */
    public static int getBlockSize(PgpCipher cipher)
    {
        return cipher.getBlockSize();
    }

    public static String getErrorMessage(int code)
    {
        switch (code)
        {
            case ERROR_BAD_PACKET: return "Invalid OpenPGP packet data.";
            case ERROR_UNKNOWN_PACKET: return "Unknown OpenPGP packet type.";
            case ERROR_VERSION: return "Unsupported OpenPGP packet version.";
            case ERROR_UNSUPPORTED: return "Unsupported OpenPGP algorithm.";
            case ERROR_SESSION_KEY: return "Cannot derive or decrypt the session key.";
            default: return "OpenPGP error " + code + ".";
        }
    }
}
