package DortaVio;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * OpenPGP string-to-key specifier (RFC 4880, 3.7): simple (0), salted (1) or iterated and
 * salted (3), with its hash algorithm, salt and coded iteration count, and the key derivation.
 */
public class S2kParameters
{
    private int type = 3;
    private int hashAlgorithm = 2;
    private byte[] salt = DigestUtil.randomBytes(8);
    private int countCode = 96;

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        if (type != 0 && type != 1 && type != 3)
        {
            throw new CipherException(ByteFormatter.ERROR_UNSUPPORTED, "Unsupported S2K type " + type + ".");
        }
        this.type = type;
    }

    public int getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(int hashAlgorithm)
    {
        this.hashAlgorithm = hashAlgorithm;
    }

    /** The 8-octet salt (types 1 and 3). */
    public byte[] getSalt()
    {
        return salt.clone();
    }

    public void setSalt(byte[] salt)
    {
        if (salt == null || salt.length != 8)
        {
            throw new CipherException(ByteFormatter.ERROR_BAD_PACKET, "The S2K salt must have 8 octets.");
        }
        this.salt = salt.clone();
    }

    /** The coded count octet (type 3). */
    public int getCountCode()
    {
        return countCode;
    }

    public void setCountCode(int countCode)
    {
        this.countCode = countCode & 0xFF;
    }

    /** Number of octets hashed in the iterated and salted type. */
    public int getCount()
    {
        return (16 + (countCode & 15)) << ((countCode >> 4) + 6);
    }

    private static String hashName(int id)
    {
        switch (id)
        {
            case 1: return "MD5";
            case 2: return "SHA-1";
            case 8: return "SHA-256";
            case 9: return "SHA-384";
            case 10: return "SHA-512";
            case 11: return "SHA-224";
            default:
                throw new CipherException(ByteFormatter.ERROR_UNSUPPORTED, "Unsupported S2K hash algorithm " + id + ".");
        }
    }

    /**
     * Derives a key of the given length in octets from the password and writes it to key.
     */
    public void deriveKey(ByteBuilder key, String password, int length) throws Exception
    {
        MessageDigest md = MessageDigest.getInstance(hashName(hashAlgorithm));
        byte[] pass = password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8);
        byte[] input;
        if (type == 0)
        {
            input = pass;
        }
        else
        {
            input = new byte[salt.length + pass.length];
            System.arraycopy(salt, 0, input, 0, salt.length);
            System.arraycopy(pass, 0, input, salt.length, pass.length);
        }
        long count = type == 3 ? Math.max(getCount(), input.length) : input.length;

        key.clear();
        for (int preload = 0; key.length() < length; preload++)
        {
            md.reset();
            for (int i = 0; i < preload; i++)
            {
                md.update((byte) 0);
            }
            long left = count;
            while (left > 0)
            {
                int n = (int) Math.min(left, input.length);
                md.update(input, 0, n);
                left -= n;
            }
            byte[] hash = md.digest();
            key.append(hash, 0, Math.min(hash.length, length - key.length()));
        }
    }

    @Override
    public String toString()
    {
        ByteBuilder b = new ByteBuilder();
        b.appendText("Type ");
        b.appendInt(type);
        b.appendText(", Hash ");
        b.appendInt(hashAlgorithm);
        if (type == 1 || type == 3)
        {
            b.appendText(", Salt ");
            ByteFormatter.appendHex(salt, salt.length, b);
        }
        if (type == 3)
        {
            b.appendText(", Count ");
            b.appendInt(getCount());
        }
        return b.getText();
    }
}
