/*
 * Computes a hash through the JCA MessageDigest named by the upper-cased algorithm name, taken
 * from the provider named BCFIPS, and wraps failures in CryptoException2; init must run before
 * update or finish, since it is what creates the digest.
 */
package DortaVio;

import java.security.MessageDigest;

class NamedDigest extends DigestBase
{
    private MessageDigest digest = null;
    private String algorithmName;

    public NamedDigest(String name)
    {
        algorithmId = Base64Codec2.getAlgorithmId(name);

        algorithmName = name.toUpperCase();
    }

    @Override
    public void init()
        throws CryptoException2
    {
        try
        {
            digest = MessageDigest.getInstance(algorithmName, "BCFIPS");
        }
        catch (Exception e)
        {
            throw new CryptoException2(e.getMessage());
        }
    }

    @Override
    protected void update(byte[] buf, int off, int len)
        throws CryptoException2
    {
        try
        {
            digest.update(buf, off, len);
        }
        catch (Exception e)
        {
            throw new CryptoException2(e.getMessage());
        }
    }

    @Override
    protected byte[] finish()
        throws CryptoException2
    {
        // digest() also resets the MessageDigest, so another message can be hashed without calling
        // init again.
        return digest.digest();
    }
}
