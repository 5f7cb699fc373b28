package DortaVio;

import java.io.File;
import java.nio.file.Files;

/**
 * Helpers of the certificate stores: files, distinguished names and thumbprints.
 */
class CertUtils
{
    private CertUtils()
    {
    }

    /** The bytes of a file. */
    public static byte[] readFile(String path) throws java.io.IOException
    {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * A distinguished name in a comparable form: its parts trimmed and joined with "," in order,
     * without quotes around values.
     */
    public static String normalizeDN(String dn)
    {
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        StringBuilder part = new StringBuilder();
        for (int i = 0; i <= dn.length(); i++)
        {
            char c = i < dn.length() ? dn.charAt(i) : ',';
            if (c == '"')
            {
                quoted = !quoted;
                continue;
            }
            if ((c == ',' || c == ';') && !quoted)
            {
                String p = part.toString().trim();
                int eq = p.indexOf('=');
                if (eq > 0)
                {
                    p = p.substring(0, eq).trim().toUpperCase() + "=" + p.substring(eq + 1).trim();
                }
                if (p.length() > 0)
                {
                    if (sb.length() > 0)
                    {
                        sb.append(',');
                    }
                    sb.append(p);
                }
                part.setLength(0);
                continue;
            }
            part.append(c);
        }
        return sb.toString();
    }

    /** Digest of data with the named algorithm (MD5, SHA1, SHA256 ...), in lower case hex. */
    public static String digestHex(String algorithm, byte[] data)
    {
        return ThumbprintFormatter.format(algorithm, data);
    }
}
