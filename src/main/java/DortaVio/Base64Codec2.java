package DortaVio;

import java.security.SecureRandom;

/**
 * Helpers of the cipher and AEAD code: random bytes and the checks of key sizes.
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
}
