package DortaVio;

import java.security.MessageDigest;

/**
 * Thumbprints of encoded certificates: the digest as hex text.
 */
class ThumbprintFormatter
{
    private ThumbprintFormatter()
    {
    }

    /** Digest of data with the named algorithm (MD5, SHA1, SHA256 ...), in lower case hex. */
    public static String format(String algorithm, byte[] data)
    {
        try
        {
            String name = algorithm.toUpperCase();
            if (name.startsWith("SHA") && !name.startsWith("SHA-"))
            {
                name = name.equals("SHA") ? "SHA-1" : "SHA-" + name.substring(3);
            }
            byte[] d = MessageDigest.getInstance(name).digest(data);
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (int i = 0; i < d.length; i++)
            {
                sb.append(Character.forDigit((d[i] >> 4) & 0xf, 16)).append(Character.forDigit(d[i] & 0xf, 16));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            throw new CipherException(302, "Unsupported digest algorithm: " + algorithm);
        }
    }
}
