package DortaVio;

import java.security.SecureRandom;

/**
 * Helpers of the cipher, AEAD and TLS code: random bytes, the checks of key sizes, and keyed
 * hashes (HMAC) and hash values.
 */
class Base64Codec2
{
    private static final SecureRandom random = new SecureRandom();

    /**
     * Returns the given number of random bytes.
     */
    public static byte[] randomBytes(int count)
    {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    public static byte[] generateBytes(int count)
    {
        return randomBytes(count);
    }

    /**
     * Tells whether the size lies in one of the ranges (min to max by step).
     */
    public static boolean isSupported(CipherSpec[] specs, int size)
    {
        if (specs == null)
            return false;
        for (int i = 0; i < specs.length; i++)
        {
            CipherSpec spec = specs[i];
            if (size == spec.getMin())
                return true;
            if (spec.getStep() == 0)
                continue;
            for (int j = spec.getMin(); j <= spec.getMax(); j += spec.getStep())
            {
                if (j == size)
                    return true;
            }
        }
        return false;
    }

    /**
     * Throws the error naming the supported sizes.
     */
    public static void reportUnsupported(CipherSpec[] specs) throws CryptoException2
    {
        StringBuffer sizes = new StringBuffer();
        for (int i = 0; specs != null && i < specs.length; i++)
        {
            if (sizes.length() > 0)
                sizes.append(", ");
            CipherSpec spec = specs[i];
            if (spec.getMin() == spec.getMax() || spec.getStep() == 0)
                sizes.append(spec.getMin());
            else
                sizes.append(spec.getMin()).append("-").append(spec.getMax()).append(" (step ").append(spec.getStep()).append(")");
        }
        throw new CryptoException2("Key length is not supported. Supported lengths: " + sizes + ".");
    }

    /**
     * Creates the keyed hash (HMAC) of the given name: hmacsha1, hmacmd5, hmacsha224, hmacsha256,
     * hmacsha384, hmacsha512 or hmacripemd160.
     */
    public static AbstractHmac createMac(String name) throws CryptoException2
    {
        return (AbstractHmac) AbstractHmac.create(name);
    }

    /** Sets the key of the keyed hash. */
    public static void setKey(AbstractHmac mac, byte[] key) throws CryptoException2
    {
        mac.setKey(key);
    }

    /** The value of the hash that its last final block computed. */
    public static byte[] digest(HashEngine hash)
    {
        return hash.getHash();
    }
}
