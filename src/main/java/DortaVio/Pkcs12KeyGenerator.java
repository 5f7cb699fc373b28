package DortaVio;

import java.security.MessageDigest;

/**
 * PKCS#12 key derivation (RFC 7292 appendix B) of keys and IVs from a password and salt.
 */
class Pkcs12KeyGenerator
{
    private byte[] salt = new byte[0];
    private String digest = "SHA-1";
    private byte[] password = new byte[0];

    public void setSalt(byte[] salt)
    {
        this.salt = salt;
    }

    /** Digest name, as SHA1 or SHA256. */
    public void setDigest(String name)
    {
        String n = name.toUpperCase();
        digest = n.startsWith("SHA") && !n.startsWith("SHA-") ? "SHA-" + n.substring(3) : n;
    }

    /** The password as a BMPString with two zero bytes at the end. */
    public void setPassword(String pass)
    {
        if (pass == null || pass.length() == 0)
        {
            password = new byte[0];
            return;
        }
        password = new byte[(pass.length() + 1) * 2];
        for (int i = 0; i < pass.length(); i++)
        {
            password[2 * i] = (byte) (pass.charAt(i) >>> 8);
            password[2 * i + 1] = (byte) pass.charAt(i);
        }
    }

    /** Derives an encryption key (ID 1). */
    public byte[] deriveKey(int iterations, int length) throws Exception
    {
        return derive(1, iterations, length);
    }

    /** Derives an IV (ID 2). */
    public byte[] deriveIv(int iterations, int length) throws Exception
    {
        return derive(2, iterations, length);
    }

    /** Derives a MAC key (ID 3). */
    public byte[] deriveMacKey(int iterations, int length) throws Exception
    {
        return derive(3, iterations, length);
    }

    private byte[] derive(int id, int iterations, int length) throws Exception
    {
        MessageDigest md = MessageDigest.getInstance(digest);
        int u = md.getDigestLength();
        int v = digest.equals("SHA-384") || digest.equals("SHA-512") ? 128 : 64;
        byte[] d = new byte[v];
        for (int i = 0; i < v; i++)
        {
            d[i] = (byte) id;
        }
        byte[] s = fill(salt, v);
        byte[] p = fill(password, v);
        byte[] in = new byte[s.length + p.length];
        System.arraycopy(s, 0, in, 0, s.length);
        System.arraycopy(p, 0, in, s.length, p.length);
        byte[] out = new byte[length];
        int c = (length + u - 1) / u;
        for (int i = 0; i < c; i++)
        {
            md.update(d);
            byte[] a = md.digest(in);
            for (int k = 1; k < iterations; k++)
            {
                a = md.digest(a);
            }
            System.arraycopy(a, 0, out, i * u, Math.min(u, length - i * u));
            if (i + 1 < c)
            {
                byte[] b = fill(a, v);
                for (int j = 0; j < in.length / v; j++)
                {
                    // I_j = (I_j + B + 1) mod 2^(8v)
                    int carry = 1;
                    for (int k = v - 1; k >= 0; k--)
                    {
                        int sum = (in[j * v + k] & 0xff) + (b[k] & 0xff) + carry;
                        in[j * v + k] = (byte) sum;
                        carry = sum >>> 8;
                    }
                }
            }
        }
        return out;
    }

    /** Repeats data to a multiple of v bytes (empty stays empty). */
    private static byte[] fill(byte[] data, int v)
    {
        if (data.length == 0)
        {
            return data;
        }
        byte[] r = new byte[v * ((data.length + v - 1) / v)];
        for (int i = 0; i < r.length; i++)
        {
            r[i] = data[i % data.length];
        }
        return r;
    }
}
